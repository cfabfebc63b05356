/*
 * Fills in the shutter-speed case of SimpleSelectDialog by overriding its hooks: a title from
 * resources, DjiKeys entries for the current value and for its range, the enum and array classes
 * for both, a localized label for each speed, and a predicate that marks UNKNOWN.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

public class SelectShutterSpeedDialog extends SimpleSelectDialog<SettingsDefinitions.ShutterSpeed> {

	/**
	 * Plain factory with no arguments or bundle, because the dialog holds no state of its own.
	 */
	@NonNull
	static SelectShutterSpeedDialog newInstance() {
		return new SelectShutterSpeedDialog();
	}

	@NonNull
	@Override
	String getTitle() {
		return getString(R.string.shutter_speed);
	}

	@NonNull
	@Override
	DJIKey getKey() {
		return DjiKeys.SHUTTER_SPEED;
	}

	@NonNull
	@Override
	DJIKey getRangeKey() {
		return DjiKeys.SHUTTER_SPEED_RANGE;
	}

	@NonNull
	@Override
	Class<SettingsDefinitions.ShutterSpeed> getType() {
		return SettingsDefinitions.ShutterSpeed.class;
	}

	@NonNull
	@Override
	Class<SettingsDefinitions.ShutterSpeed[]> getRangeType() {
		return SettingsDefinitions.ShutterSpeed[].class;
	}

	@NonNull
	@Override
	String getLabel(@NonNull SettingsDefinitions.ShutterSpeed shutterSpeed) {
		return DjiValues.getShutterSpeedString(requireContext(), shutterSpeed);
	}

	/**
	 * True only for UNKNOWN; every other ShutterSpeed constant yields false.
	 */
	@Override
	boolean exclude(@NonNull SettingsDefinitions.ShutterSpeed shutterSpeed) {
		return shutterSpeed == SettingsDefinitions.ShutterSpeed.UNKNOWN;
	}
}
