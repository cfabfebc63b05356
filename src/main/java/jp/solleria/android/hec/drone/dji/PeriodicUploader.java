package jp.solleria.android.hec.drone.dji;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.Map;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.function.Function;
import jp.solleria.android.function.Supplier;

/**
 * 定期的にデータを送信する。
 *
 * @param <T> データの型
 */
final class PeriodicUploader<T> {

    /**
     * コンストラクタ
     *
     * @param looper            ハンドラを実行する
     * @param source            アップロードするデータの提供元
     * @param converter         データを Json オブジェクトの Map に変換する
     * @param skipCheck         アップロード不要のデータを判定する
     * @param successCallback   アップロード成功時のレスポンスコード
     * @param exceptionConsumer アップロード時の例外
     */
    PeriodicUploader(@NonNull final Looper looper, @NonNull final Supplier<T> source, @NonNull final Function<T, Map<String, Object>> converter,
            @Nullable final Function<T, Boolean> skipCheck, @Nullable final Consumer<Integer> successCallback, @Nullable final Consumer<Exception
            > exceptionConsumer) {
        // The anonymous subclass lets the caller-supplied converter decide the JSON map for each
        // uploaded item.
        this.uploader = new Uploader<T>(null, successCallback, exceptionConsumer) {
            @Override
            @NonNull
            Map<String, Object> toJsonMap(@NonNull final T obj) {
                return converter.apply(obj);
            }
        };
        this.source = source;
        // A null skip check is replaced by one that never skips, so every supplied item is
        // uploaded.
        this.skipChecker = skipCheck == null ? d -> false : skipCheck;
        this.handler = new Handler(looper);
        // Zero means not running; applyAndStartIfNeeded and stop both rely on this.
        this.startedDate = 0;
    }

    /**
     * パラメータを設定し、必要なら送信を開始する。
     * <p>
     * 実行中の場合は、より短い間隔が指定されたときだけ周期実行しなおす。
     *
     * @param postingUrl     送信先
     * @param uploadInterval 送信間隔
     * @param uploadOption   送信動作オプション
     */
    synchronized void applyAndStartIfNeeded(
            @NonNull final URL postingUrl, final long uploadInterval, final int uploadOption) {
        try {
            // While running, an equal or longer interval does not restart the loop. The finally
            // block still stores the new interval, and the running loop picks it up at its next
            // repost.
            if (this.startedDate > 0 && uploadInterval >= this.interval) {
                // 無視してもいい変更の場合
                return;
            }

            // 周期実行する
            final long now = System.currentTimeMillis();
            // This start time tags the loop. A later restart or stop changes startedDate, so older
            // runnables see the mismatch and end without reposting.
            this.startedDate = now;
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The lock makes a run wait until the start that posted it has stored the URL,
                    // option and interval in its finally block.
                    synchronized (PeriodicUploader.this) {
                        if (now != startedDate) {
                            // 途中で変更された
                            return;
                        }
                    }
                    final T data = source.get();
                    if (!skipChecker.apply(data)) {
                        uploader.upload(data);
                    }
                    // The interval is read on every run rather than captured, so changes made in
                    // finally apply from the next cycle.
                    handler.postDelayed(this, interval);
                }
            };
            // The first upload runs right away instead of after one interval.
            handler.post(r);
        } finally {
            // 実行中でも先にやっちゃう。
            this.uploader.apply(postingUrl).apply(uploadOption);
            this.interval = uploadInterval;
        }
    }

    /**
     * 送信動作を停止する。
     */
    synchronized void stop() {
        // Resetting to zero also makes an already dequeued runnable stop at its startedDate check.
        this.startedDate = 0;
        this.handler.removeCallbacksAndMessages(null);
    }

    private final Uploader<T> uploader;
    private final Supplier<T> source;
    private final Handler handler;
    private final Function<T, Boolean> skipChecker;

    /**
     * This field is volatile because the runnable reads it on the looper thread without taking the
     * lock.
     */
    private volatile long interval;
    private volatile long startedDate;

}
