/*
 * Overrides the two-type SelectDialog for white balance, where the camera value (WhiteBalance) and
 * the listed option (WhiteBalancePreset) are different types. reverse maps a WhiteBalance to its
 * preset, and convert wraps a preset in a new WhiteBalance. Together they bridge the key's type
 * and the range key's preset array. Labels come from DjiValues, and UNKNOWN and CUSTOM presets are
 * marked by exclude.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.WhiteBalance;
import dji.keysdk.DJIKey;

public class SelectWhiteBalanceDialog extends SelectDialog<WhiteBalance, SettingsDefinitions.WhiteBalancePreset> {

	@NonNull
	static SelectWhiteBalanceDialog newInstance() {
		return new SelectWhiteBalanceDialog();
	}

	@NonNull
	@Override
	String getTitle() {
		return getString(R.string.white_balance);
	}

	@NonNull
	@Override
	DJIKey getKey() {
		return DjiKeys.WHITE_BALANCE;
	}

	@NonNull
	@Override
	DJIKey getRangeKey() {
		return DjiKeys.WHITE_BALANCE_PRESET_RANGE;
	}

	@NonNull
	@Override
	Class<WhiteBalance> getType() {
		return WhiteBalance.class;
	}

	@NonNull
	@Override
	Class<SettingsDefinitions.WhiteBalancePreset[]> getRangeType() {
		return SettingsDefinitions.WhiteBalancePreset[].class;
	}

	/**
	 * Reads only the preset; any other state held by the WhiteBalance is not carried into the
	 * result.
	 */
	@NonNull
	@Override
	SettingsDefinitions.WhiteBalancePreset reverse(@NonNull WhiteBalance whiteBalance) {
		return whiteBalance.getWhiteBalancePreset();
	}

	/**
	 * Builds a fresh WhiteBalance from the preset alone, using the one-argument constructor.
	 */
	@NonNull
	@Override
	WhiteBalance convert(@NonNull SettingsDefinitions.WhiteBalancePreset preset) {
		return new WhiteBalance(preset);
	}

	@NonNull
	@Override
	String getLabel(@NonNull SettingsDefinitions.WhiteBalancePreset preset) {
		return DjiValues.getWhiteBalancePresetString(requireContext(), preset);
	}

	/**
	 * True for UNKNOWN and CUSTOM, false for every other preset.
	 */
	@Override
	boolean exclude(@NonNull SettingsDefinitions.WhiteBalancePreset preset) {
		return preset == SettingsDefinitions.WhiteBalancePreset.UNKNOWN
				|| preset == SettingsDefinitions.WhiteBalancePreset.CUSTOM;
	}
}
