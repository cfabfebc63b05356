/*
 * Turns DJI SDK camera, remote-controller and product enum values into display strings, and picks
 * an H.264 encoder profile for each product model. Every string method follows one pattern.
 * UNKNOWN and the other special constants map to localized resources fetched through the given
 * Context. Numeric constants are rebuilt from their enum name by chained String.replace calls. Any
 * constant not listed throws IllegalArgumentException. The methods keep no state and do not call
 * each other, and DjiWrappers.getVideoFormat relies on getLiveProfile.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.support.annotation.NonNull;
import android.util.Pair;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.product.Model;
import dji.common.remotecontroller.AircraftMappingStyle;

/**
 * Key 系の値のラッパー。主に UI の便を考えてフォーマットした文字列を提供する。
 *
 */
final class DjiValues {

    /**
     * Returns a localized word for UNKNOWN and FIXED, and a signed decimal for each step from -5.0
     * to +5.0. A null value makes the switch throw NullPointerException, as it does for every enum
     * switch in this class.
     */
    @NonNull
    static String getExposureCompensationString(@NonNull Context context,
                                                @NonNull SettingsDefinitions.ExposureCompensation value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case FIXED:
                return context.getString(R.string.fixed);
            case N_5_0:
            case N_4_7:
            case N_4_3:
            case N_4_0:
            case N_3_7:
            case N_3_3:
            case N_3_0:
            case N_2_7:
            case N_2_3:
            case N_2_0:
            case N_1_7:
            case N_1_3:
            case N_1_0:
            case N_0_7:
            case N_0_3:
            case N_0_0:
            case P_0_3:
            case P_0_7:
            case P_1_0:
            case P_1_3:
            case P_1_7:
            case P_2_0:
            case P_2_3:
            case P_2_7:
            case P_3_0:
            case P_3_3:
            case P_3_7:
            case P_4_0:
            case P_4_3:
            case P_4_7:
            case P_5_0:
                // The sign prefixes must be replaced before the bare underscore. N_1_7 becomes
                // -1_7 and then -1.7, but replacing "_" first would leave N.1.7 with no prefix
                // left to match. N_0_0 comes out as -0.0.
                return value.name().replace("N_", "-").replace("P_", "+").replace("_", ".");
            default:
                // Any constant of the enum that no case above lists ends here, so showing a
                // further value means adding it to one of the case groups.
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    /**
     * Formats resolution and frame rate independently and returns them as a Pair, with the
     * resolution first and the frame rate second. If either half is unlisted the method throws,
     * and the message then prints the whole ResolutionAndFrameRate rather than the failing half.
     */
    @NonNull
    static Pair<String, String> getVideoSpecString(@NonNull Context context, @NonNull ResolutionAndFrameRate value) {
        final String resolution;
        switch (value.getResolution()) {
            case UNKNOWN:
                resolution = context.getString(R.string.unknown);
                break;
            // Common sizes get short labels, and 3840x2160 and 4096x2160 are kept apart as 4K and
            // DCI 4K.
            case RESOLUTION_3840x2160:
                resolution = "4K";
                break;
            case RESOLUTION_4096x2160:
                resolution = "DCI 4K";
                break;
            case RESOLUTION_1920x1080:
                resolution = "1080p";
                break;
            case RESOLUTION_1280x720:
                resolution = "720p";
                break;
            case RESOLUTION_640x480:
                resolution = "VGA";
                break;
            case RESOLUTION_MAX:
                resolution = "max";
                break;
            // NO_SSD_VIDEO is shown as the plain word no, not as a localized resource.
            case NO_SSD_VIDEO:
                resolution = "no";
                break;
            case RESOLUTION_336x256:
            case RESOLUTION_640x512:
            case RESOLUTION_2048x1080:
            case RESOLUTION_2688x1512:
            case RESOLUTION_2704x1520:
            case RESOLUTION_2720x1530:
            case RESOLUTION_3712x2088:
            case RESOLUTION_3840x1572:
            case RESOLUTION_3944x2088:
            case RESOLUTION_4608x2160:
            case RESOLUTION_4608x2592:
            case RESOLUTION_5280x2160:
            case RESOLUTION_5280x2972:
            case RESOLUTION_5760X3240:
            case RESOLUTION_6016X3200:
                // Other sizes show their raw dimensions once the prefix is removed, so
                // RESOLUTION_2048x1080 gives 2048x1080. The separator keeps the case used in the
                // constant name, so RESOLUTION_5760X3240 gives 5760X3240 with a capital X.
                resolution = value.getResolution().name().replace("RESOLUTION_", "");
                break;
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
        final String frameRate;
        switch (value.getFrameRate()) {
            case UNKNOWN:
                frameRate = context.getString(R.string.unknown);
                break;
            case FRAME_RATE_23_DOT_976_FPS:
            case FRAME_RATE_24_FPS:
            case FRAME_RATE_25_FPS:
            case FRAME_RATE_29_DOT_970_FPS:
            case FRAME_RATE_30_FPS:
            case FRAME_RATE_47_DOT_950_FPS:
            case FRAME_RATE_48_FPS:
            case FRAME_RATE_50_FPS:
            case FRAME_RATE_59_DOT_940_FPS:
            case FRAME_RATE_60_FPS:
            case FRAME_RATE_7_DOT_5_FPS:
            case FRAME_RATE_90_FPS:
            case FRAME_RATE_96_FPS:
            case FRAME_RATE_100_FPS:
            case FRAME_RATE_120_FPS:
            case FRAME_RATE_240_FPS:
                // Strips the prefix, turns _DOT_ into a point and turns _FPS into fps.
                // FRAME_RATE_23_DOT_976_FPS gives 23.976fps, FRAME_RATE_7_DOT_5_FPS gives 7.5fps
                // and FRAME_RATE_60_FPS gives 60fps.
                frameRate = value.getFrameRate().name().replace("FRAME_RATE_", "").replace("_DOT_", ".").replace
                        ("_FPS", "fps");
                break;
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
        return new Pair<>(resolution, frameRate);
    }

    /**
     * Only UNKNOWN is localized here; every other format maps to a fixed English label written in
     * the code.
     */
    @NonNull
    static String getPhotoFormatString(@NonNull Context context, @NonNull SettingsDefinitions.PhotoFileFormat value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case RAW_AND_JPEG:
                return "RAW & JPEG";
            case RADIOMETRIC_JPEG:
                return "Radiometric JPEG";
            case RADIOMETRIC_JPEG_LOW:
                return "Radiometric JPEG low";
            case RADIOMETRIC_JPEG_HIGH:
                return "Radiometric JPEG high";
            case TIFF_8_BIT:
                return "TIFF 8bit";
            case TIFF_14_BIT:
                // TIFF_14_BIT is shown as just TIFF, while the 8-bit variant keeps its bit depth
                // in the label.
                return "TIFF";
            case TIFF_14_BIT_LINEAR_LOW_TEMP_RESOLUTION:
                return "TIFF linear low";
            case TIFF_14_BIT_LINEAR_HIGH_TEMP_RESOLUTION:
                return "TIFF linear high";
            case JPEG:
                // fall through
            case RAW:
                // JPEG and RAW are shown by their enum names unchanged.
                return value.name();
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    @NonNull
    static String getPhotoAspectString(@NonNull Context context, @NonNull SettingsDefinitions.PhotoAspectRatio value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case RATIO_4_3:
                // fall through
            case RATIO_16_9:
                // fall through
            case RATIO_3_2:
                // RATIO_16_9 becomes 16_9 and then 16:9. The prefix must go first, otherwise its
                // own underscore would turn into a colon and RATIO_ would no longer match.
                return value.name().replace("RATIO_", "").replace("_", ":");
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    @NonNull
    static String getIsoString(@NonNull Context context, @NonNull SettingsDefinitions.ISO value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case AUTO:
                return context.getString(R.string.auto);
            case FIXED:
                return context.getString(R.string.fixed);
            case ISO_100:
            case ISO_200:
            case ISO_400:
            case ISO_800:
            case ISO_1600:
            case ISO_3200:
            case ISO_6400:
            case ISO_12800:
            case ISO_25600:
                // ISO_3200 gives 3200, while AUTO and FIXED above give localized words instead of
                // numbers.
                return value.name().replace("ISO_", "");
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    @NonNull
    static String getShutterSpeedString(@NonNull Context context, @NonNull SettingsDefinitions.ShutterSpeed value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case SHUTTER_SPEED_1_8000:
            case SHUTTER_SPEED_1_6400:
            case SHUTTER_SPEED_1_6000:
            case SHUTTER_SPEED_1_5000:
            case SHUTTER_SPEED_1_4000:
            case SHUTTER_SPEED_1_3200:
            case SHUTTER_SPEED_1_3000:
            case SHUTTER_SPEED_1_2500:
            case SHUTTER_SPEED_1_2000:
            case SHUTTER_SPEED_1_1600:
            case SHUTTER_SPEED_1_1500:
            case SHUTTER_SPEED_1_1250:
            case SHUTTER_SPEED_1_1000:
            case SHUTTER_SPEED_1_800:
            case SHUTTER_SPEED_1_725:
            case SHUTTER_SPEED_1_640:
            case SHUTTER_SPEED_1_500:
            case SHUTTER_SPEED_1_400:
            case SHUTTER_SPEED_1_350:
            case SHUTTER_SPEED_1_320:
            case SHUTTER_SPEED_1_250:
            case SHUTTER_SPEED_1_240:
            case SHUTTER_SPEED_1_200:
            case SHUTTER_SPEED_1_180:
            case SHUTTER_SPEED_1_160:
            case SHUTTER_SPEED_1_125:
            case SHUTTER_SPEED_1_120:
            case SHUTTER_SPEED_1_100:
            case SHUTTER_SPEED_1_90:
            case SHUTTER_SPEED_1_80:
            case SHUTTER_SPEED_1_60:
            case SHUTTER_SPEED_1_50:
            case SHUTTER_SPEED_1_40:
            case SHUTTER_SPEED_1_30:
            case SHUTTER_SPEED_1_25:
            case SHUTTER_SPEED_1_20:
            case SHUTTER_SPEED_1_15:
            case SHUTTER_SPEED_1_12_DOT_5:
            case SHUTTER_SPEED_1_10:
            case SHUTTER_SPEED_1_8:
            case SHUTTER_SPEED_1_6_DOT_25:
            case SHUTTER_SPEED_1_5:
            case SHUTTER_SPEED_1_4:
            case SHUTTER_SPEED_1_3:
            case SHUTTER_SPEED_1_2_DOT_5:
            case SHUTTER_SPEED_1_2:
            case SHUTTER_SPEED_1_1_DOT_67:
            case SHUTTER_SPEED_1_1_DOT_25:
            case SHUTTER_SPEED_1:
            case SHUTTER_SPEED_1_DOT_6:
            case SHUTTER_SPEED_1_DOT_3:
            case SHUTTER_SPEED_2:
            case SHUTTER_SPEED_2_DOT_5:
            case SHUTTER_SPEED_3:
            case SHUTTER_SPEED_3_DOT_2:
            case SHUTTER_SPEED_4:
            case SHUTTER_SPEED_5:
            case SHUTTER_SPEED_6:
            case SHUTTER_SPEED_7:
            case SHUTTER_SPEED_8:
            case SHUTTER_SPEED_9:
            case SHUTTER_SPEED_10:
            case SHUTTER_SPEED_13:
            case SHUTTER_SPEED_15:
            case SHUTTER_SPEED_20:
            case SHUTTER_SPEED_25:
            case SHUTTER_SPEED_30:
                // One chain handles both fractions and whole seconds. SHUTTER_SPEED_1_8000 gives
                // 1/8000, SHUTTER_SPEED_1_12_DOT_5 gives 1/12.5, SHUTTER_SPEED_1_DOT_6 gives 1.6
                // and SHUTTER_SPEED_30 gives 30. _DOT_ must be replaced before 1_, because 1_DOT_6
                // would otherwise become 1/DOT_6 and would never match _DOT_.
                return value.name().replace("SHUTTER_SPEED_", "").replace("_DOT_", ".").replace("1_", "1/");
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    @NonNull
    static String getApertureString(@NonNull Context context, @NonNull SettingsDefinitions.Aperture value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case F_1_DOT_6:
            case F_1_DOT_7:
            case F_1_DOT_8:
            case F_2:
            case F_2_DOT_2:
            case F_2_DOT_4:
            case F_2_DOT_5:
            case F_2_DOT_6:
            case F_2_DOT_8:
            case F_3_DOT_2:
            case F_3_DOT_4:
            case F_3_DOT_5:
            case F_4:
            case F_4_DOT_5:
            case F_4_DOT_8:
            case F_5:
            case F_5_DOT_6:
            case F_6_DOT_3:
            case F_6_DOT_8:
            case F_7_DOT_1:
            case F_8:
            case F_9:
            case F_9_DOT_6:
            case F_10:
            case F_11:
            case F_13:
            case F_14:
            case F_16:
            case F_18:
            case F_19:
            case F_20:
            case F_22:
                // F_2_DOT_8 gives f/2.8 and F_16 gives f/16. The F_ prefix is replaced first, but
                // _DOT_ contains no F_, so the order does not change the result.
                return value.name().replace("F_", "f/").replace("_DOT_", ".");
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    /**
     * Every listed preset maps to its own localized resource. The two INDOOR_ presets use
     * resources whose names leave out the indoor part.
     */
    @NonNull
    static String getWhiteBalancePresetString(@NonNull Context context, @NonNull SettingsDefinitions
            .WhiteBalancePreset value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case AUTO:
                return context.getString(R.string.auto);
            case CUSTOM:
                return context.getString(R.string.custom);
            case SUNNY:
                return context.getString(R.string.sunny);
            case CLOUDY:
                return context.getString(R.string.cloudy);
            case WATER_SURFACE:
                return context.getString(R.string.water_surface);
            case INDOOR_INCANDESCENT:
                return context.getString(R.string.incandescent);
            case INDOOR_FLUORESCENT:
                return context.getString(R.string.fluorescent);
            case PRESET_NEUTRAL:
                return context.getString(R.string.neutral);
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    @NonNull
    static String getAircraftMappingStyleString(@NonNull Context context, @NonNull AircraftMappingStyle value) {
        switch (value) {
            case UNKNOWN:
                return context.getString(R.string.unknown);
            case STYLE_1:
                // fall through
            case STYLE_2:
                // fall through
            case STYLE_3:
                // STYLE_1 to STYLE_3 share the single resource R.string.mode_x, formatted with the
                // digit left after removing STYLE_, so STYLE_2 passes 2 as the format argument.
                return context.getString(R.string.mode_x, value.name().replace("STYLE_", ""));
            case STYLE_CUSTOM:
                return context.getString(R.string.custom);
            default:
                throw new IllegalArgumentException("Unsupported value " + value);
        }
    }

    /**
     * Maps a product model to a MediaCodecInfo AVC profile constant for the live video format.
     * PHANTOM_4 and MAVIC_PRO get Main. The long listed group, including both UNKNOWN_ models,
     * gets High. Any model not listed throws IllegalArgumentException, and that exception also
     * propagates out of DjiWrappers.getVideoFormat.
     */
    static int getLiveProfile(@NonNull Model model) {
        switch (model) {
            case PHANTOM_4:
                // fall through
            case MAVIC_PRO:
                return MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
            // Every case from here down to ZENMUSE_Z3 falls through to the High profile.
            case PHANTOM_3_ADVANCED:
                // fall through
            case PHANTOM_4_ADVANCED:
                // fall through
            case PHANTOM_4_PRO:
                // fall through
            case A3:
                // fall through
            case INSPIRE_1:
                // fall through
            case INSPIRE_1_PRO:
                // fall through
            case INSPIRE_1_RAW:
                // fall through
            case INSPIRE_2:
                // fall through
            case MATRICE_100:
                // fall through
            case MATRICE_200:
                // fall through
            case MATRICE_210:
                // fall through
            case MATRICE_210_RTK:
                // fall through
            case MATRICE_600:
                // fall through
            case MATRICE_600_PRO:
                // fall through
            case MAVIC_2:
                // fall through
            case MAVIC_2_PRO:
                // fall through
            case MAVIC_2_ZOOM:
                // fall through
            case MAVIC_AIR:
                // fall through
            case N3:
                // fall through
            case OSMO:
                // fall through
            case OSMO_MOBILE:
                // fall through
            case OSMO_MOBILE_2:
                // fall through
            case OSMO_PLUS:
                // fall through
            case OSMO_PRO:
                // fall through
            case OSMO_RAW:
                // fall through
            case PHANTOM_3_PROFESSIONAL:
                // fall through
            case PHANTOM_3_STANDARD:
                // fall through
            case PHANTOM_4_PRO_V2:
                // fall through
            case PHANTOM_4_RTK:
                // fall through
            case Phantom_3_4K:
                // fall through
            case Spark:
                // fall through
            case UNKNOWN_AIRCRAFT:
                // fall through
            case UNKNOWN_HANDHELD:
                // fall through
            case WM245:
                // fall through
            case ZENMUSE_Z3:
                return MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
            default:
                throw new IllegalArgumentException("Unsupported model " + model);
        }
    }
}
