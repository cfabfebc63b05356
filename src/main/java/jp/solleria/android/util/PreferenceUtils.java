/*
 * Reads a string preference but treats an empty stored value like a missing one, returning the
 * caller's default in both cases.
 */
package jp.solleria.android.util;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * プリファレンスに関するユーティリティ。
 */
public final class PreferenceUtils {

    private PreferenceUtils() {}

    @NonNull
    public static String getNonEmptyString(@NonNull final SharedPreferences preference, @NonNull final String key, @NonNull final String defaultValue) {
        // Passing null as the default makes an absent key and an empty string both reach the
        // fallback below.
        final String raw = preference.getString(key, null);
        if (raw == null || raw.isEmpty()) {
            return defaultValue;
        }
        return raw;
    }

}
