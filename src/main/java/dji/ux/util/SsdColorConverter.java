package dji.ux.util;

import android.content.Context;

import dji.common.camera.SettingsDefinitions;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;

/**
 * Storage helpers: the index of an SSD colour in {@code camera_ssd_color_array}, and formatting
 * the SD card.
 */
public final class SsdColorConverter {

    private SsdColorConverter() {
    }

    /**
     * The colour's index in the names array, or null when the colour is not known.
     */
    public static Integer convert(SettingsDefinitions.SSDColor color) {
        // Null and UNKNOWN both map to null, hence the boxed return type.
        if (color == null || color == SettingsDefinitions.SSDColor.UNKNOWN) {
            return null;
        }
        // The ordinal is used as the array index, so the enum's order must match
        // camera_ssd_color_array.
        return color.ordinal();
    }

    /**
     * Asks the camera to format its SD card.
     */
    public static void formatSdCard(Context context) {
        // No callback is given, so the outcome of the format is not reported.
        KeyManager.getInstance().performAction(CameraKey.create(CameraKey.FORMAT_SD_CARD), null);
    }
}
