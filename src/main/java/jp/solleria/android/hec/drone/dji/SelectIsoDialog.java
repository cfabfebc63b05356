/*
 * ISO sensitivity picker. It gives SimpleSelectDialog the DJI keys for the current ISO and for the
 * ISO values the camera allows, and the ISO enum types to read them as. Each value gets a label
 * from DjiValues, and UNKNOWN is left out of the list.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

/**
 * ISO 感度を変更するダイアログ
 */
public class SelectIsoDialog extends SimpleSelectDialog<SettingsDefinitions.ISO> {

    @NonNull
    static SelectIsoDialog newInstance() {
        return new SelectIsoDialog();
    }

    @NonNull
    @Override
    String getTitle() {
        return getString(R.string.iso);
    }

    @NonNull
    @Override
    DJIKey getKey() {
        return DjiKeys.ISO;
    }

    @NonNull
    @Override
    DJIKey getRangeKey() {
        return DjiKeys.ISO_RANGE;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.ISO> getType() {
        return SettingsDefinitions.ISO.class;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.ISO[]> getRangeType() {
        // The range is read as an ISO array, and each element becomes one row.
        return SettingsDefinitions.ISO[].class;
    }

    @NonNull
    @Override
    String getLabel(@NonNull final SettingsDefinitions.ISO value) {
        return DjiValues.getIsoString(requireContext(), value);
    }

    @Override
    boolean exclude(@NonNull final SettingsDefinitions.ISO value) {
        // UNKNOWN is the only value removed from the list.
        return value == SettingsDefinitions.ISO.UNKNOWN;
    }
}
