// Stand-in for the drone SDK: keys of the camera's values and actions.
package dji.keysdk;

/**
 * カメラのキー。
 */
public class CameraKey extends DJIKey {

    public static final String ACTIVATE_SSD_VIDEO_LICENSE = "ACTIVATE_SSD_VIDEO_LICENSE";
    public static final String APERTURE = "APERTURE";
    public static final String APERTURE_RANGE = "APERTURE_RANGE";
    public static final String DIGITAL_ZOOM_FACTOR = "DIGITAL_ZOOM_FACTOR";
    public static final String EI_VALUE = "EI_VALUE";
    public static final String EXIT_SENSOR_CLEANING_MODE = "EXIT_SENSOR_CLEANING_MODE";
    public static final String EXPOSURE_COMPENSATION = "EXPOSURE_COMPENSATION";
    public static final String EXPOSURE_COMPENSATION_RANGE = "EXPOSURE_COMPENSATION_RANGE";
    public static final String EXPOSURE_SENSITIVITY_MODE = "EXPOSURE_SENSITIVITY_MODE";
    public static final String EXPOSURE_SETTINGS = "EXPOSURE_SETTINGS";
    public static final String FOCUS_MODE = "FOCUS_MODE";
    public static final String FOCUS_RING_VALUE = "FOCUS_RING_VALUE";
    public static final String FOCUS_RING_VALUE_UPPER_BOUND = "FOCUS_RING_VALUE_UPPER_BOUND";
    public static final String FOCUS_TARGET = "FOCUS_TARGET";
    public static final String FORMAT_SD_CARD = "FORMAT_SD_CARD";
    public static final String HD_LIVE_VIEW_ENABLED = "HD_LIVE_VIEW_ENABLED";
    public static final String HISTOGRAM_ENABLED = "HISTOGRAM_ENABLED";
    public static final String ISO = "ISO";
    public static final String ISO_RANGE = "ISO_RANGE";
    public static final String IS_AFC_SUPPORTED = "IS_AFC_SUPPORTED";
    public static final String IS_DIGITAL_ZOOM_SUPPORTED = "IS_DIGITAL_ZOOM_SUPPORTED";
    public static final String IS_OPTICAL_ZOOM_SUPPORTED = "IS_OPTICAL_ZOOM_SUPPORTED";
    public static final String IS_RECORDING = "IS_RECORDING";
    public static final String IS_SHOOTING_PHOTO = "IS_SHOOTING_PHOTO";
    public static final String IS_SSD_SUPPORTED = "IS_SSD_SUPPORTED";
    public static final String METERING_MODE = "METERING_MODE";
    public static final String MODE = "MODE";
    public static final String OPTICAL_ZOOM_FOCAL_LENGTH = "OPTICAL_ZOOM_FOCAL_LENGTH";
    public static final String OPTICAL_ZOOM_SPEC = "OPTICAL_ZOOM_SPEC";
    public static final String PHOTO_ASPECT_RATIO = "PHOTO_ASPECT_RATIO";
    public static final String PHOTO_ASPECT_RATIO_RANGE = "PHOTO_ASPECT_RATIO_RANGE";
    public static final String PHOTO_FILE_FORMAT = "PHOTO_FILE_FORMAT";
    public static final String PHOTO_FILE_FORMAT_RANGE = "PHOTO_FILE_FORMAT_RANGE";
    public static final String RESOLUTION_FRAME_RATE = "RESOLUTION_FRAME_RATE";
    public static final String SDCARD_HAS_ERROR = "SDCARD_HAS_ERROR";
    public static final String SDCARD_IS_BUSY = "SDCARD_IS_BUSY";
    public static final String SDCARD_IS_CONNECTED_TO_PC = "SDCARD_IS_CONNECTED_TO_PC";
    public static final String SDCARD_IS_FORMATTED = "SDCARD_IS_FORMATTED";
    public static final String SDCARD_IS_FORMATTING = "SDCARD_IS_FORMATTING";
    public static final String SDCARD_IS_FULL = "SDCARD_IS_FULL";
    public static final String SDCARD_IS_INITIALIZING = "SDCARD_IS_INITIALIZING";
    public static final String SDCARD_IS_INSERTED = "SDCARD_IS_INSERTED";
    public static final String SDCARD_IS_INVALID_FORMAT = "SDCARD_IS_INVALID_FORMAT";
    public static final String SDCARD_IS_READ_ONLY = "SDCARD_IS_READ_ONLY";
    public static final String SDCARD_IS_REPAIRING_FILES = "SDCARD_IS_REPAIRING_FILES";
    public static final String SDCARD_IS_SLOW = "SDCARD_IS_SLOW";
    public static final String SDCARD_IS_VERIFIED = "SDCARD_IS_VERIFIED";
    public static final String SDCARD_IS_WRITE_SLOW = "SDCARD_IS_WRITE_SLOW";
    public static final String SDCARD_NEEDS_FORMATTING = "SDCARD_NEEDS_FORMATTING";
    public static final String SDCARD_REMAINING_SPACE_IN_MB = "SDCARD_REMAINING_SPACE_IN_MB";
    public static final String SDCARD_TOTAL_SPACE_IN_MB = "SDCARD_TOTAL_SPACE_IN_MB";
    public static final String SENSOR_CLEANING_STATE = "SENSOR_CLEANING_STATE";
    public static final String SHOOT_PHOTO_MODE = "SHOOT_PHOTO_MODE";
    public static final String SHUTTER_SPEED = "SHUTTER_SPEED";
    public static final String SHUTTER_SPEED_RANGE = "SHUTTER_SPEED_RANGE";
    public static final String SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS = "SSD_AVAILABLE_RECORDING_TIME_IN_SECONDS";
    public static final String SSD_CLIP_FILE_NAME = "SSD_CLIP_FILE_NAME";
    public static final String SSD_COLOR = "SSD_COLOR";
    public static final String SSD_OPERATION_STATE = "SSD_OPERATION_STATE";
    public static final String SSD_REMAINING_SPACE_IN_MB = "SSD_REMAINING_SPACE_IN_MB";
    public static final String SSD_VIDEO_RESOLUTION_AND_FRAME_RATE = "SSD_VIDEO_RESOLUTION_AND_FRAME_RATE";
    public static final String START_SENSOR_CLEANING = "START_SENSOR_CLEANING";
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
