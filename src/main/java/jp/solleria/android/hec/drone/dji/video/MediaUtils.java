/*
 * Static helpers for the MediaFormat objects the decoders use. They choose a codec name with a
 * software fallback, compare formats on a fixed set of numeric keys, copy a video format at a new
 * size, and read frame rate, bit rate and size. Numeric keys may be stored as int or float, so
 * most readers try getInteger and fall back to getFloat on ClassCastException.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;

/**
 * メディアに関する雑多な道具
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class MediaUtils {

    // These names are returned when MediaCodecList finds no matching codec.
    private static final String SOFTWARE_ENCODER = "OMX.google.h264.encoder";
    private static final String SOFTWARE_DECODER = "OMX.google.h264.decoder";

    private MediaUtils() {
    }

    /**
     * コーデック名を見つける。
     *
     * @param format   フォーマット
     * @param isEncode エンコードなら true、デコードなら false
     * @return コーデック名
     */
    @NonNull
    static String findCodecName(@NonNull MediaFormat format, boolean isEncode) {
        Integer fps = null;
        // On API 21 the lookup runs without the frame-rate key. The caller's format is changed for
        // the duration of the call and restored afterwards, so it must not be read by another
        // thread meanwhile.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP && format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            fps = format.getInteger(MediaFormat.KEY_FRAME_RATE);
            // フレームレートを一時的に外して検索する
            format.setString(MediaFormat.KEY_FRAME_RATE, null);
        }
        final MediaCodecList mcl = new MediaCodecList(MediaCodecList.ALL_CODECS);
        final String codecName = (isEncode ? mcl.findEncoderForFormat(format) : mcl.findDecoderForFormat(format));
        if (fps != null) {
            format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        }
        return codecName != null ? codecName : (isEncode ? SOFTWARE_ENCODER : SOFTWARE_DECODER);
    }

    /**
     * フォーマットが等しいかどうか調べる。
     *
     * @param format1 フォーマット
     * @param format2 フォーマット
     * @return format1 と format2 が等しければ true
     */
    static boolean equals(@Nullable MediaFormat format1, @Nullable MediaFormat format2) {
        // The identity check covers the case where both are null, and MediaFormat.equals is tried
        // before the key-by-key comparison.
        if (format1 == format2) {
            return true;
        } else if (format1 == null || format2 == null) {
            return false;
        } else if (format1.equals(format2)) {
            return true;
        }
        // Only these keys are compared, so formats that differ only in other keys, such as the
        // MIME type, count as equal.
        final String[] keys = new String[]{
                MediaFormat.KEY_BIT_RATE, MediaFormat.KEY_WIDTH, MediaFormat.KEY_HEIGHT,
                MediaFormat.KEY_COLOR_FORMAT, MediaFormat.KEY_FRAME_RATE, MediaFormat.KEY_CAPTURE_RATE,
                MediaFormat.KEY_I_FRAME_INTERVAL, MediaFormat.KEY_MAX_WIDTH, MediaFormat.KEY_MAX_HEIGHT
        };
        for (String key : keys) {
            if (format1.containsKey(key)) {
                if (!format2.containsKey(key)) {
                    return false;
                }
                // Values are compared as floats, so a frame rate stored as int 30 matches one
                // stored as float 30.0.
                float v1, v2;

                try {
                    v1 = format1.getInteger(key);
                } catch (ClassCastException e) {
                    v1 = format1.getFloat(key);
                }
                try {
                    v2 = format2.getInteger(key);
                } catch (ClassCastException e) {
                    v2 = format2.getFloat(key);
                }
                if (v1 != v2) {
                    return false;
                }
            } else if (format2.containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * フォーマットをコピーする。
     *
     * @param src    コピー元
     * @param width  幅
     * @param height 高さ
     * @return コピー
     */
    @NonNull
    static MediaFormat copyVideoFormat(@NonNull MediaFormat src, int width, int height) {
        // The MIME type comes from src and the size is replaced, while the listed keys keep their
        // int or float type.
        final MediaFormat format = MediaFormat.createVideoFormat(src.getString(MediaFormat.KEY_MIME), width, height);
        final String[] keys = new String[]{
                MediaFormat.KEY_BIT_RATE, MediaFormat.KEY_COLOR_FORMAT, MediaFormat.KEY_FRAME_RATE,
                MediaFormat.KEY_CAPTURE_RATE, MediaFormat.KEY_I_FRAME_INTERVAL, MediaFormat.KEY_MAX_WIDTH,
                MediaFormat.KEY_MAX_HEIGHT

        };
        for (String key : keys) {
            if (src.containsKey(key)) {
                try {
                    format.setInteger(key, src.getInteger(key));
                } catch (ClassCastException e) {
                    format.setFloat(key, src.getFloat(key));
                }
            }
        }
        return format;
    }

    /**
     * フレームレートを取得する。
     *
     * @param format       フォーマット
     * @param defaultValue フレームレートが無いときの値
     * @return フレームレート
     */
    public static int getFrameRate(@NonNull MediaFormat format, int defaultValue) {
        if (!format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            return defaultValue;
        }
        try {
            return format.getInteger(MediaFormat.KEY_FRAME_RATE);
        } catch (ClassCastException e) {
            // A float rate is truncated, so 29.97 gives 29.
            return (int) format.getFloat(MediaFormat.KEY_FRAME_RATE);
        }
    }

    /**
     * ビットレートを取得する。
     *
     * @param format       フォーマット
     * @param defaultValue ビットレートが無いときの値
     * @return ビットレート
     */
    public static int getBitRate(@NonNull MediaFormat format, int defaultValue) {
        if (!format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            return defaultValue;
        }
        // The bit rate is read as an int only.
        return format.getInteger(MediaFormat.KEY_BIT_RATE);
    }

    /**
     * 画面サイズを取得する。
     *
     * @param format フォーマット
     * @return サイズ
     */
    @SuppressWarnings("SuspiciousNameCombination")
    @NonNull
    public static Size getSize(@NonNull MediaFormat format) {
        // Both the width key and the height key must be present in the format.
        return new Size(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
    }

}
