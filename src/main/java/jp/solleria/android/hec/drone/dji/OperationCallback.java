/*
 * A single callback type usable for both DJI set calls and action calls, with static make
 * factories that forward to OperationCallbacks.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;

import jp.solleria.android.function.Consumer;

/**
 * 各種動作のコールバック
 */
interface OperationCallback extends SetCallback, ActionCallback {

    /**
     * Computing TAG through a method makes it a non-constant field. Reading it then initializes
     * the interface instead of the value being inlined, which
     * OperationCallbacks.triggerInterfaceInit relies on.
     */
    static String createTag() {
        return OperationCallback.class.getName();
    }

    String TAG = createTag();

    /**
     * {@link OperationCallbacks#make(Runnable, Consumer)} に渡す。
     */
    @NonNull
    static OperationCallback make(@Nullable Runnable onSuccess, @Nullable Consumer<DJIError> onFailure) {
        return OperationCallbacks.make(onSuccess, onFailure);
    }

    /**
     * {@link OperationCallbacks#make(String, Consumer)} に渡す。
     */
    @NonNull
    static OperationCallback make(@NonNull String message, @Nullable Consumer<DJIError> onFailed) {
        return OperationCallbacks.make(message, onFailed);
    }

    /**
     * {@link OperationCallbacks#make(String)} に渡す。
     */
    @NonNull
    static OperationCallback make(@NonNull String message) {
        return OperationCallbacks.make(message);
    }

}
