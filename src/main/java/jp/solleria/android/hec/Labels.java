/*
 * Static helpers that turn numbers into display strings: a truncating cut for long text, and
 * duration, bit-rate, frame-rate, distance and clock-time labels built from string resources or
 * fixed formats.
 */
package jp.solleria.android.hec;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * ラベル関連
 *
 */
public class Labels {

    private Labels() {
    }

    /**
     * 指定の文字数に切り詰める。
     * 三点リーダも含む。
     *
     * @param label     ラベル
     * @param maxLength 最大長。3以上を指定
     * @return {@code maxLength} 以下のラベル
     */
    @NonNull
    public static String cut(@NonNull String label, int maxLength) {
        // A label up to maxLength long is kept, e.g. "abcdef" with 6; "abcdefg" with 6 gives
        // "abc...". A maxLength below 3 makes substring throw.
        if (label.length() <= maxLength) {
            // 短い
            return label;
        }
        return label.substring(0, maxLength - 3) + "...";
    }

    @NonNull
    public static String getDurationLabel(@NonNull Context context, long durationMilli) {
        // Each step divides with truncation into the largest unit below its threshold, e.g. 59999
        // gives 59 seconds and 90000 gives 1 minute.
        if (durationMilli < 1000) {
            // 1秒未満
            return context.getString(R.string.x_milli_seconds, durationMilli);
        }
        if (durationMilli < 60000) {
            // 1分未満
            return context.getString(R.string.x_seconds, durationMilli / 1000);
        }
        if (durationMilli < 3600000) {
            // 1時間未満
            return context.getString(R.string.x_minutes, durationMilli / 60000);
        }
        return context.getString(R.string.x_hours, durationMilli / 3600000);
    }

    @NonNull
    public static String getBitRateLabel(@NonNull Context context, int bitRate) {
        // Uses 1024-based units, so 1536 gives 1 kbps and 2097152 gives 2 Mbps.
        if (bitRate < 1024) {
            // 1kbps未満
            return context.getString(R.string.x_bps, bitRate);
        }
        if (bitRate < 1024 * 1024) {
            // 1Mbps未満
            return context.getString(R.string.x_kilo_bps, bitRate / 1024);
        }
        return context.getString(R.string.x_mega_bps, bitRate / (1024 * 1024));
    }

    @NonNull
    public static String getFrameRateLabel(@NonNull Context context, int frameRate) {
        return context.getString(R.string.x_fps, frameRate);
    }

    @NonNull
    public static String getDistanceLabel(@NonNull Context context, float distance) {
        // The cast drops the fraction, e.g. 12.9 gives 12 meters.
        return context.getString(R.string.x_meter, (int) distance);
    }

    @NonNull
    public static String getTimeLabel(@NonNull Context context, long timeMilli) {
        // Hours have no cap, and minutes and seconds are what remains inside the hour and minute,
        // e.g. 3725000 ms gives 1, 2 and 5.
        final long hour = timeMilli / (60 * 60 * 1000);
        final long min = timeMilli % (60 * 60 * 1000) / (60 * 1000);
        final long sec = timeMilli % (60 * 1000) / 1000;

        // Under an hour only minutes and seconds show, e.g. 125000 gives "02:05", otherwise
        // "1:02:05"; Locale.US keeps ASCII digits whatever the device locale.
        if (hour <= 0) {
            return String.format(Locale.US, "%02d:%02d", min, sec);
        } else {
            return String.format(Locale.US, "%d:%02d:%02d", hour, min, sec);
        }
    }

}
