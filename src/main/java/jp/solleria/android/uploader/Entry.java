/*
 * Holds one upload: target URL, timeout, content type and body, plus optional callbacks taking an
 * Integer when done and an Exception on error.
 */
package jp.solleria.android.uploader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;

import jp.solleria.android.function.Consumer;

/**
 * 送信 1 件分。作成後は変わらない。
 */
public final class Entry {

    @NonNull
    final URL url;
    final int timeout;
    @NonNull
    final String contentType;
    @NonNull
    final byte[] body;
    @Nullable
    final Consumer<Integer> onFinish;
    @Nullable
    final Consumer<Exception> onError;

    /**
     * The constructor is package-private, so only code in this package builds entries.
     */
    Entry(@NonNull URL url, int timeout, @NonNull String contentType, @NonNull byte[] body,
            @Nullable Consumer<Integer> onFinish, @Nullable Consumer<Exception> onError) {
        this.url = url;
        this.timeout = timeout;
        this.contentType = contentType;
        // The byte array is stored as passed, not copied, so the caller must not change it
        // afterwards.
        this.body = body;
        this.onFinish = onFinish;
        this.onError = onError;
    }

}
