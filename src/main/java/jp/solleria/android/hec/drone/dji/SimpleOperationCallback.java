/*
 * Operation callback that runs the given success action or passes the error to the given failure
 * action, and does nothing when that action is null.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.error.DJIError;

import jp.solleria.android.function.Consumer;

/**
 * 単純なコールバック
 */
final class SimpleOperationCallback implements OperationCallback {

    final Runnable onSuccess;
    final Consumer onFailure;

    SimpleOperationCallback(Runnable onSuccess, Consumer onFailure) {
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void onSuccess() {
        if (onSuccess != null) {
            onSuccess.run();
        }
    }

    /**
     * onFailure is held as a raw Consumer, so passing the error to it is an unchecked call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onFailure(@NonNull DJIError djiError) {
        if (onFailure != null) {
            onFailure.accept(djiError);
        }
    }
}
