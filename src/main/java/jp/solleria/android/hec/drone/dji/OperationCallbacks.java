package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * {@link OperationCallback} を作る
 */
public abstract class OperationCallbacks {

    /**
     * 渡された処理を行うコールバックを作る。
     *
     * @param onSuccess 成功時の処理。 null なら何もしない
     * @param onFailure 失敗時の処理。 null なら何もしない
     * @return 作ったコールバック
     */
    @NonNull
    public static OperationCallback make(@Nullable Runnable onSuccess, @Nullable Consumer<DJIError> onFailure) {
        return new SimpleOperationCallback(onSuccess, onFailure);
    }

    /**
     * 失敗時に指定した情報でログを残すコールバックを作る
     *
     * @param message 動作
     * @param onSucceeded 成功時の作業
     * @return 作ったコールバック
     */
    @NonNull
    public static OperationCallback make(@NonNull String message, @Nullable Runnable onSucceeded) {
        // Only failure is logged, as a warning. Success runs only the given action.
        return make(onSucceeded, (error) -> {
            Log.w(OperationCallback.TAG, message + " failed: " + error);
        });
    }

    /**
     * 成功時に指定した情報でログを残すコールバックを作る
     *
     * @param message 動作
     * @param onFailed 失敗時の作業
     * @return 作ったコールバック
     */
    @NonNull
    public static OperationCallback make(@NonNull String message, @Nullable Consumer<DJIError> onFailed) {
        // Only success is logged, verbosely. Failure runs only the given handler.
        return make(() -> {
            Log.v(OperationCallback.TAG, message + " succeeded");
        }, onFailed);
    }

    /**
     * 指定した情報でログを残すだけのコールバックを作る
     *
     * @param message 動作
     * @return 作ったコールバック
     */
    @NonNull
    public static OperationCallback make(@NonNull String message) {
        // Logs both outcomes and does nothing else.
        return make(() -> {
            Log.v(OperationCallback.TAG, message + " succeeded");
        }, (error) -> {
            Log.w(OperationCallback.TAG, message + " failed: " + error);
        });
    }

    /**
     * {@link OperationCallback} の初期化を起こす。
     */
    public static void triggerInterfaceInit() {
        // TAG を読むことでインターフェースが初期化される
        String tag = OperationCallback.TAG;
    }

}
