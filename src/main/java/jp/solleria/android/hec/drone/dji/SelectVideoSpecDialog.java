/*
 * Overrides the hooks of SimpleSelectDialog for combined video resolution and frame rate. The
 * current value is read through RESOLUTION_FRAME_RATE and the options through
 * VIDEO_RESOLUTION_FRAME_RATE_RANGE, both typed as ResolutionAndFrameRate. Each entry's label is
 * built from the two strings DjiValues returns. Entries with an unknown part or the NO_SSD_VIDEO
 * resolution are marked by exclude.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.util.Pair;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

public class SelectVideoSpecDialog extends SimpleSelectDialog<ResolutionAndFrameRate> {

	@NonNull
	static SelectVideoSpecDialog newInstance() {
		return new SelectVideoSpecDialog();
	}

	@NonNull
	@Override
	String getTitle() {
		return getString(R.string.video_spec);
	}

	@NonNull
	@Override
	DJIKey getKey() {
		return DjiKeys.RESOLUTION_FRAME_RATE;
	}

	@NonNull
	@Override
	DJIKey getRangeKey() {
		return DjiKeys.VIDEO_RESOLUTION_FRAME_RATE_RANGE;
	}

	@NonNull
	@Override
	Class<ResolutionAndFrameRate> getType() {
		return ResolutionAndFrameRate.class;
	}

	@NonNull
	@Override
	Class<ResolutionAndFrameRate[]> getRangeType() {
		return ResolutionAndFrameRate[].class;
	}

	@NonNull
	@Override
	String getLabel(@NonNull ResolutionAndFrameRate resolution) {
		// The pair is shown in reverse order, so a pair (a, b) reads as "b, a".
		final Pair<String, String> spec = DjiValues.getVideoSpecString(requireContext(), resolution);
		return spec.second + ", " + spec.first;
	}

	/**
	 * True when either field is UNKNOWN or the resolution is NO_SSD_VIDEO, so a known resolution
	 * with an UNKNOWN frame rate still returns true.
	 */
	@Override
	boolean exclude(@NonNull ResolutionAndFrameRate resolution) {
		return resolution.getResolution() == SettingsDefinitions.VideoResolution.UNKNOWN
				|| resolution.getResolution() == SettingsDefinitions.VideoResolution.NO_SSD_VIDEO
				|| resolution.getFrameRate() == SettingsDefinitions.VideoFrameRate.UNKNOWN;
	}
}
