// Stand-in for the drone SDK: keys of the camera's values and actions.
package dji.keysdk;

/**
 * カメラのキー。
 */
public class CameraKey extends DJIKey {

    public static final String APERTURE = "APERTURE";
    public static final String APERTURE_RANGE = "APERTURE_RANGE";
    public static final String DIGITAL_ZOOM_FACTOR = "DIGITAL_ZOOM_FACTOR";
    public static final String EXPOSURE_COMPENSATION = "EXPOSURE_COMPENSATION";
    public static final String EXPOSURE_COMPENSATION_RANGE = "EXPOSURE_COMPENSATION_RANGE";
    public static final String FOCUS_TARGET = "FOCUS_TARGET";
    public static final String FORMAT_SD_CARD = "FORMAT_SD_CARD";
    public static final String HD_LIVE_VIEW_ENABLED = "HD_LIVE_VIEW_ENABLED";
    public static final String ISO = "ISO";
    public static final String ISO_RANGE = "ISO_RANGE";
    public static final String IS_DIGITAL_ZOOM_SUPPORTED = "IS_DIGITAL_ZOOM_SUPPORTED";
    public static final String IS_OPTICAL_ZOOM_SUPPORTED = "IS_OPTICAL_ZOOM_SUPPORTED";
    public static final String IS_RECORDING = "IS_RECORDING";
    public static final String IS_SHOOTING_PHOTO = "IS_SHOOTING_PHOTO";
    public static final String MODE = "MODE";
    public static final String OPTICAL_ZOOM_FOCAL_LENGTH = "OPTICAL_ZOOM_FOCAL_LENGTH";
    public static final String OPTICAL_ZOOM_SPEC = "OPTICAL_ZOOM_SPEC";
    public static final String PHOTO_ASPECT_RATIO = "PHOTO_ASPECT_RATIO";
    public static final String PHOTO_ASPECT_RATIO_RANGE = "PHOTO_ASPECT_RATIO_RANGE";
    public static final String PHOTO_FILE_FORMAT = "PHOTO_FILE_FORMAT";
    public static final String PHOTO_FILE_FORMAT_RANGE = "PHOTO_FILE_FORMAT_RANGE";
    public static final String RESOLUTION_FRAME_RATE = "RESOLUTION_FRAME_RATE";
    public static final String SDCARD_REMAINING_SPACE_IN_MB = "SDCARD_REMAINING_SPACE_IN_MB";
    public static final String SDCARD_TOTAL_SPACE_IN_MB = "SDCARD_TOTAL_SPACE_IN_MB";
    public static final String SHUTTER_SPEED = "SHUTTER_SPEED";
    public static final String SHUTTER_SPEED_RANGE = "SHUTTER_SPEED_RANGE";
    public static final String VIDEO_RESOLUTION_FRAME_RATE_RANGE = "VIDEO_RESOLUTION_FRAME_RATE_RANGE";
    public static final String WHITE_BALANCE = "WHITE_BALANCE";
    public static final String WHITE_BALANCE_PRESENT_RANGE = "WHITE_BALANCE_PRESENT_RANGE";

    private CameraKey(String paramKey) {
        super(paramKey);
    }

    public static CameraKey create(String paramKey) {
        return new CameraKey(paramKey);
    }
}
