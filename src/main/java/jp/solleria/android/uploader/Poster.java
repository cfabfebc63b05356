/*
 * Sends a built entry as an HTTP POST, on the caller's thread or on a looper thread. It then hands
 * the response status or the exception to the entry's callbacks. The handler is made on the first
 * asynchronous post, from the given looper or from a newly started thread, and every later
 * asynchronous post reuses it. Entries queued on that one looper are sent one after another.
 */
package jp.solleria.android.uploader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * HTTP POST で送信する。
 */
public class Poster {

    @Nullable
    private final Looper looper;
    /**
     * Stays null until the first asynchronous post and is not replaced after that.
     */
    @Nullable
    private Handler handler;

    /**
     * @param looper 送信処理用ルーパー。null なら送信用のスレッドを自分で立てる
     */
    public Poster(@Nullable Looper looper) {
        this.looper = looper;
    }

    /**
     * 送信する。結果は作成時に指定した受け取り先に渡す。
     *
     * @param entry 送信 1 件分
     * @param async true なら送信処理用スレッドで送信する。false なら呼び出したスレッドで送信する
     */
    public void post(@NonNull Entry entry, boolean async) {
        if (!async) {
            // Blocks the calling thread for the whole round trip, up to the timeouts.
            send(entry);
            return;
        }
        getHandler().post(() -> send(entry));
    }

    @NonNull
    private synchronized Handler getHandler() {
        if (this.handler == null) {
            Looper looper = this.looper;
            if (looper == null) {
                final HandlerThread thread = new HandlerThread(Poster.class.getName());
                thread.start();
                // getLooper() waits until the new thread has its looper ready, so the Handler
                // below gets a live looper.
                looper = thread.getLooper();
            }
            this.handler = new Handler(looper);
        }
        return this.handler;
    }

    private static void send(@NonNull Entry entry) {
        final int status;
        try {
            final HttpURLConnection connection = (HttpURLConnection) entry.url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(entry.timeout);
                connection.setReadTimeout(entry.timeout);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entry.contentType);
                // Fixing the length up front streams the body and sends a Content-Length equal to
                // entry.body.length.
                connection.setFixedLengthStreamingMode(entry.body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(entry.body);
                }
                // Any status counts as finished, 4xx and 5xx included. Only an IOException or
                // RuntimeException thrown above reaches onError.
                status = connection.getResponseCode();
                // The body is read and dropped so the connection can be reused.
                final InputStream in = status < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
                if (in != null) {
                    try (InputStream body = in) {
                        final byte[] buffer = new byte[1024];
                        while (body.read(buffer) >= 0) {
                            // 読み捨てる
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // A failure with no error callback is dropped, and onFinish isn't called either.
            if (entry.onError != null) {
                entry.onError.accept(e);
            }
            return;
        }
        // Runs on whichever thread sent: the caller's thread, or the looper's thread for an
        // asynchronous post.
        if (entry.onFinish != null) {
            entry.onFinish.accept(status);
        }
    }

}
