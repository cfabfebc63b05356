/*
 * Adapts two optional Consumer handlers into a DJI CompletionCallbackWith, so callers can pass
 * lambdas for the success value and the DJIError instead of writing an anonymous class.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import jp.solleria.android.function.Consumer;

/**
 * DJI コールバックユーティリティ
 */
final class DjiCallbacks {

    static <T> CommonCallbacks.CompletionCallbackWith<T> makeCompletionCallback(@Nullable Consumer<T> onSuccess, @Nullable Consumer<DJIError> onFailure) {
        return new CommonCallbacks.CompletionCallbackWith<T>() {
            @Override
            public void onSuccess(T o) {
                // A null handler makes that outcome a no-op, so callers can supply only the side
                // they care about.
                if (onSuccess != null) {
                    onSuccess.accept(o);
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (onFailure != null) {
                    onFailure.accept(djiError);
                }
            }
        };
    }
}
