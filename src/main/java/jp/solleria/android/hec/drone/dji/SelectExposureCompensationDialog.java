/*
 * Exposure compensation picker. It gives SimpleSelectDialog the DJI keys for the current exposure
 * compensation and for its allowed values, and the enum types to read them as. Each value gets a
 * label from DjiValues, and the UNKNOWN entry is dropped so it never appears as a choice.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

/**
 * 露出補正を変更するダイアログ
 */
public class SelectExposureCompensationDialog extends SimpleSelectDialog<SettingsDefinitions.ExposureCompensation> {

    @NonNull
    static SelectExposureCompensationDialog newInstance() {
        return new SelectExposureCompensationDialog();
    }

    @NonNull
    @Override
    String getTitle() {
        return getString(R.string.exposure_compensation);
    }

    @NonNull
    @Override
    DJIKey getKey() {
        return DjiKeys.EXPOSURE_COMPENSATION;
    }

    @NonNull
    @Override
    DJIKey getRangeKey() {
        return DjiKeys.EXPOSURE_COMPENSATION_RANGE;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.ExposureCompensation> getType() {
        return SettingsDefinitions.ExposureCompensation.class;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.ExposureCompensation[]> getRangeType() {
        // The allowed values are read as an ExposureCompensation array, and each element becomes
        // one row.
        return SettingsDefinitions.ExposureCompensation[].class;
    }

    @NonNull
    @Override
    String getLabel(@NonNull final SettingsDefinitions.ExposureCompensation exposureCompensation) {
        // requireContext needs the dialog to be attached to a context when labels are built.
        return DjiValues.getExposureCompensationString(requireContext(), exposureCompensation);
    }

    @Override
    boolean exclude(@NonNull final SettingsDefinitions.ExposureCompensation exposureCompensation) {
        // Only UNKNOWN is filtered out. All other reported values stay in the list.
        return exposureCompensation == SettingsDefinitions.ExposureCompensation.UNKNOWN;
    }
}
