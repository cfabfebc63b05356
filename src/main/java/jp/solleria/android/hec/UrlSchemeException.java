/*
 * Checked exception that carries the rejected URL scheme, with no message set.
 */
package jp.solleria.android.hec;

import android.support.annotation.NonNull;

/**
 * URL のスキームが正しくない
 *
 */
public class UrlSchemeException extends Exception {

    private final String scheme;

    public UrlSchemeException(@NonNull final String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return this.scheme;
    }
}
