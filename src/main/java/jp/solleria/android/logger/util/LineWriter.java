/*
 * Writes text lines to a Writer, either at once on the caller's thread or posted to a Handler on
 * the given Looper. Every write, flush and close goes through run. run locks on the Writer and
 * passes any IOException to the optional error handler instead of throwing it. With a looper,
 * tasks run in the order they were posted, so a close posted after some writes runs after them.
 */
package jp.solleria.android.logger.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.Writer;

import jp.solleria.android.function.Consumer;

/**
 * 1 行ずつ書き込む。
 * 書き込みは指定のルーパーのスレッドで行う。ルーパーが無ければ呼び出したスレッドで行う。
 */
public class LineWriter {

    @Nullable
    private final Handler handler;
    @NonNull
    private final Writer out;
    @Nullable
    private final Consumer<Exception> onError;

    /**
     * @param looper  書き込み処理用ルーパー。null なら呼び出したスレッドで書き込む
     * @param out     書き込み先
     * @param onError 書き込みエラー時に呼ばれる
     */
    public LineWriter(@Nullable Looper looper, @NonNull Writer out, @Nullable Consumer<Exception> onError) {
        this.handler = looper == null ? null : new Handler(looper);
        this.out = out;
        this.onError = onError;
    }

    /**
     * 1 行書き込む。
     *
     * @param line 行。文字列表現を書き込む
     */
    public void write(@NonNull Object line) {
        // toString is taken now on the caller's thread, so later changes to the object do not
        // alter a posted line.
        final String text = line.toString();
        run(() -> {
            this.out.write(text);
            this.out.write('\n');
        });
    }

    /**
     * 書き込んだ行をファイルへ出す。
     */
    public void flush() {
        run(this.out::flush);
    }

    /**
     * 閉じる。それまでに書き込んだ行は出される。
     */
    public void close() {
        run(this.out::close);
    }

    private interface IoTask {
        void run() throws IOException;
    }

    private void run(@NonNull IoTask task) {
        final Runnable runnable = () -> {
            try {
                synchronized (this.out) {
                    task.run();
                }
            } catch (IOException e) {
                // With no handler set, the IOException is dropped and the caller never sees it.
                if (this.onError != null) {
                    this.onError.accept(e);
                }
            }
        };
        if (this.handler == null) {
            runnable.run();
        } else {
            this.handler.post(runnable);
        }
    }

}
