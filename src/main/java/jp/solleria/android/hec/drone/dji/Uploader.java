/*
 * Posts JSON built from values of type T to a URL, but only while a non-null URL is applied;
 * before that, or after a null URL, upload silently does nothing. Subclasses turn each value into
 * a map through toJsonMap, and one shared builder combines it with the URL, the timeout and the
 * finish and error callbacks given to the constructor.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Map;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.uploader.JsonEntryBuilder;
import jp.solleria.android.uploader.Poster;

abstract class Uploader<T> {

    private final Poster poster;
    private final JsonEntryBuilder builder;

    private boolean enabled;

    Uploader(@Nullable Looper looper, @Nullable Consumer<Integer> onFinish, @Nullable Consumer<Exception> onError) {
        this.poster = new Poster(looper);
        this.builder = new JsonEntryBuilder()
                .setOnFinish(onFinish)
                .setOnError(onError);
        this.enabled = false;
    }

    @NonNull
    synchronized Uploader<T> apply(@Nullable URL url) {
        // A null URL turns uploading off but keeps the last URL in the builder, so applying a URL
        // again turns it back on.
        if (url == null) {
            enabled = false;
            return this;
        }
        enabled = true;
        builder.setUrl(url);
        return this;
    }

    @NonNull
    synchronized Uploader<T> apply(int timeout) {
        builder.setTimeout(timeout);
        return this;
    }

    synchronized void upload(@NonNull T data) {
        if (!enabled) {
            return;
        }
        // Runs under the same lock as both apply methods, so the URL and timeout cannot change
        // while the entry is built.
        poster.post(builder.setData(toJsonMap(data)).build(), true);
    }

    @NonNull
    abstract Map<String, Object> toJsonMap(@NonNull T data);

}
