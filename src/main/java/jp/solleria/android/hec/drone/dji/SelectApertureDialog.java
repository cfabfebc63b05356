/*
 * Camera aperture picker. It tells SimpleSelectDialog which DJI keys hold the current aperture and
 * the list of allowed apertures, and which types to read them as. Each aperture gets a label from
 * DjiValues, and the UNKNOWN entry is dropped from the list.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.DJIKey;

/**
 * 絞りを変更するダイアログ
 */
public class SelectApertureDialog extends SimpleSelectDialog<SettingsDefinitions.Aperture> {

    @NonNull
    static SelectApertureDialog newInstance() {
        return new SelectApertureDialog();
    }

    @NonNull
    @Override
    String getTitle() {
        return getString(R.string.aperture);
    }

    @NonNull
    @Override
    DJIKey getKey() {
        return DjiKeys.APERTURE;
    }

    @NonNull
    @Override
    DJIKey getRangeKey() {
        return DjiKeys.APERTURE_RANGE;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.Aperture> getType() {
        return SettingsDefinitions.Aperture.class;
    }

    @NonNull
    @Override
    Class<SettingsDefinitions.Aperture[]> getRangeType() {
        // The range key is read as an array of Aperture values, one for each aperture the camera
        // offers.
        return SettingsDefinitions.Aperture[].class;
    }

    @NonNull
    @Override
    String getLabel(@NonNull final SettingsDefinitions.Aperture aperture) {
        return DjiValues.getApertureString(requireContext(), aperture);
    }

    @Override
    boolean exclude(@NonNull final SettingsDefinitions.Aperture aperture) {
        // Only UNKNOWN is excluded. Every other aperture the camera reports is listed.
        return aperture == SettingsDefinitions.Aperture.UNKNOWN;
    }
}
