/*
 * Cancels a pending or running task when one is given.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.support.annotation.Nullable;

import java.util.concurrent.Future;

/**
 * 動画処理の雑多な道具
 */
final class Utils {

    private Utils() {
    }

    /**
     * 処理を中断する。
     *
     * @param future 中断する処理。null なら何もしない
     */
    static void wrappedCancel(@Nullable Future<?> future) {
        if (future != null) {
            // Passing true interrupts the task's thread if it is already running.
            future.cancel(true);
        }
    }
}
