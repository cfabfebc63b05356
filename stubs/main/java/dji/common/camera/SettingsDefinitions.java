// Stand-in for the drone SDK: the camera's setting values.
package dji.common.camera;

/**
 * カメラの設定値。
 */
public final class SettingsDefinitions {

    private SettingsDefinitions() {
    }

    public enum ExposureCompensation {
        UNKNOWN, FIXED,
        N_5_0, N_4_7, N_4_3, N_4_0, N_3_7, N_3_3, N_3_0, N_2_7, N_2_3, N_2_0, N_1_7, N_1_3, N_1_0, N_0_7, N_0_3, N_0_0,
        P_0_3, P_0_7, P_1_0, P_1_3, P_1_7, P_2_0, P_2_3, P_2_7, P_3_0, P_3_3, P_3_7, P_4_0, P_4_3, P_4_7, P_5_0
    }

    public enum VideoResolution {
        UNKNOWN, RESOLUTION_3840x2160, RESOLUTION_4096x2160, RESOLUTION_1920x1080, RESOLUTION_1280x720,
        RESOLUTION_640x480, RESOLUTION_MAX, NO_SSD_VIDEO, RESOLUTION_336x256, RESOLUTION_640x512, RESOLUTION_2048x1080,
        RESOLUTION_2688x1512, RESOLUTION_2704x1520, RESOLUTION_2720x1530, RESOLUTION_3712x2088, RESOLUTION_3840x1572,
        RESOLUTION_3944x2088, RESOLUTION_4608x2160, RESOLUTION_4608x2592, RESOLUTION_5280x2160, RESOLUTION_5280x2972,
        RESOLUTION_5760X3240, RESOLUTION_6016X3200;

        /**
         * In this stub value() is the ordinal in this list's order, so UNKNOWN gives 0; in the SDK
         * each constant carries its own fixed code, which is not its position.
         */
        public int value() {
            return ordinal();
        }
    }

    public enum VideoFrameRate {
        UNKNOWN, FRAME_RATE_23_DOT_976_FPS, FRAME_RATE_24_FPS, FRAME_RATE_25_FPS, FRAME_RATE_29_DOT_970_FPS,
        FRAME_RATE_30_FPS, FRAME_RATE_47_DOT_950_FPS, FRAME_RATE_48_FPS, FRAME_RATE_50_FPS, FRAME_RATE_59_DOT_940_FPS,
        FRAME_RATE_60_FPS, FRAME_RATE_7_DOT_5_FPS, FRAME_RATE_90_FPS, FRAME_RATE_96_FPS, FRAME_RATE_100_FPS,
        FRAME_RATE_120_FPS, FRAME_RATE_240_FPS;

        /**
         * This value() also returns the ordinal, unlike the SDK's fixed per-constant codes.
         */
        public int value() {
            return ordinal();
        }
    }

    public enum PhotoFileFormat {
        UNKNOWN, RAW_AND_JPEG, RADIOMETRIC_JPEG, RADIOMETRIC_JPEG_LOW, RADIOMETRIC_JPEG_HIGH, TIFF_8_BIT, TIFF_14_BIT,
        TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION, TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION, JPEG, RAW
    }

    public enum PhotoAspectRatio {
        UNKNOWN, RATIO_4_3, RATIO_16_9, RATIO_3_2
    }

    public enum ISO {
        UNKNOWN, AUTO, FIXED, ISO_100, ISO_200, ISO_400, ISO_800, ISO_1600, ISO_3200, ISO_6400, ISO_12800, ISO_25600
    }

    public enum ShutterSpeed {
        UNKNOWN,
        SHUTTER_SPEED_1_8000, SHUTTER_SPEED_1_6400, SHUTTER_SPEED_1_6000, SHUTTER_SPEED_1_5000, SHUTTER_SPEED_1_4000,
        SHUTTER_SPEED_1_3200, SHUTTER_SPEED_1_3000, SHUTTER_SPEED_1_2500, SHUTTER_SPEED_1_2000, SHUTTER_SPEED_1_1600,
        SHUTTER_SPEED_1_1500, SHUTTER_SPEED_1_1250, SHUTTER_SPEED_1_1000, SHUTTER_SPEED_1_800, SHUTTER_SPEED_1_725,
        SHUTTER_SPEED_1_640, SHUTTER_SPEED_1_500, SHUTTER_SPEED_1_400, SHUTTER_SPEED_1_350, SHUTTER_SPEED_1_320,
        SHUTTER_SPEED_1_250, SHUTTER_SPEED_1_240, SHUTTER_SPEED_1_200, SHUTTER_SPEED_1_180, SHUTTER_SPEED_1_160,
        SHUTTER_SPEED_1_125, SHUTTER_SPEED_1_120, SHUTTER_SPEED_1_100, SHUTTER_SPEED_1_90, SHUTTER_SPEED_1_80,
        SHUTTER_SPEED_1_60, SHUTTER_SPEED_1_50, SHUTTER_SPEED_1_40, SHUTTER_SPEED_1_30, SHUTTER_SPEED_1_25,
        SHUTTER_SPEED_1_20, SHUTTER_SPEED_1_15, SHUTTER_SPEED_1_12_DOT_5, SHUTTER_SPEED_1_10, SHUTTER_SPEED_1_8,
        SHUTTER_SPEED_1_6_DOT_25, SHUTTER_SPEED_1_5, SHUTTER_SPEED_1_4, SHUTTER_SPEED_1_3, SHUTTER_SPEED_1_2_DOT_5,
        SHUTTER_SPEED_1_2, SHUTTER_SPEED_1_1_DOT_67, SHUTTER_SPEED_1_1_DOT_25, SHUTTER_SPEED_1, SHUTTER_SPEED_1_DOT_6,
        SHUTTER_SPEED_1_DOT_3, SHUTTER_SPEED_2, SHUTTER_SPEED_2_DOT_5, SHUTTER_SPEED_3, SHUTTER_SPEED_3_DOT_2,
        SHUTTER_SPEED_4, SHUTTER_SPEED_5, SHUTTER_SPEED_6, SHUTTER_SPEED_7, SHUTTER_SPEED_8, SHUTTER_SPEED_9,
        SHUTTER_SPEED_10, SHUTTER_SPEED_13, SHUTTER_SPEED_15, SHUTTER_SPEED_20, SHUTTER_SPEED_25, SHUTTER_SPEED_30
    }

    public enum Aperture {
        UNKNOWN, F_1_DOT_6, F_1_DOT_7, F_1_DOT_8, F_2, F_2_DOT_2, F_2_DOT_4, F_2_DOT_5, F_2_DOT_6, F_2_DOT_8, F_3_DOT_2,
        F_3_DOT_4, F_3_DOT_5, F_4, F_4_DOT_5, F_4_DOT_8, F_5, F_5_DOT_6, F_6_DOT_3, F_6_DOT_8, F_7_DOT_1, F_8, F_9,
        F_9_DOT_6, F_10, F_11, F_13, F_14, F_16, F_18, F_19, F_20, F_22
    }

    public enum WhiteBalancePreset {
        UNKNOWN, AUTO, CUSTOM, SUNNY, CLOUDY, WATER_SURFACE, INDOOR_INCANDESCENT, INDOOR_FLUORESCENT, PRESET_NEUTRAL
    }

    public enum CameraMode {
        SHOOT_PHOTO, RECORD_VIDEO, PLAYBACK, MEDIA_DOWNLOAD, BROADCAST, UNKNOWN
    }

    /**
     * 光学ズームの焦点距離の範囲。
     */
    public static final class OpticalZoomSpec {

        private final int minFocalLength;
        private final int maxFocalLength;
        private final int focalLengthStep;

        public OpticalZoomSpec(int minFocalLength, int maxFocalLength, int focalLengthStep) {
            this.minFocalLength = minFocalLength;
            this.maxFocalLength = maxFocalLength;
            this.focalLengthStep = focalLengthStep;
        }

        public int getMinFocalLength() {
            return this.minFocalLength;
        }

        public int getMaxFocalLength() {
            return this.maxFocalLength;
        }

        public int getFocalLengthStep() {
            return this.focalLengthStep;
        }
    }

    public enum FocusMode {
        MANUAL, AUTO, AFC, UNKNOWN
    }

    public enum MeteringMode {
        CENTER, AVERAGE, SPOT, UNKNOWN
    }

    public enum ExposureSensitivityMode {
        ISO, EI, UNKNOWN
    }

    public enum ShootPhotoMode {
        SINGLE, HDR, BURST, RAW_BURST, INTERVAL, UNKNOWN
    }

    public enum SensorCleaningState {
        IDLE, INITIATING, WAITING_FOR_LENS_REMOVAL, READY, CLEANING, FINISHING, WAITING_FOR_LENS_REMOUNT, UNKNOWN
    }

    /**
     * SSD の色設定。
     */
    public enum SSDColor {
        STANDARD, LOG, UNKNOWN
    }

    /**
     * SSD に記録中のクリップのファイル名。
     */
    public static final class SSDClipFileName {

        private final String name;

        public SSDClipFileName(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
