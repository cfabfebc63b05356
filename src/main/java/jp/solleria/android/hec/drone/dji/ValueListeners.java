/*
 * Builds ValueListener objects from plain callbacks, sending a one-time read and a later change
 * through one type check so that only values of the requested class reach onSuccess.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * {@link ValueListener} を作るやつ。
 */
public abstract class ValueListeners {

    @NonNull
    public static <T> ValueListener make(@NonNull Class<T> clazz, @Nullable Consumer<T> onSuccess, @Nullable Consumer<DJIError> onFailure) {
        return new ValueListener() {
            // Shared by onSuccess and onValueChange, so both paths filter values the same way.
            private void success(Object value) {
                if (onSuccess == null) {
                    return;
                }
                // A value of another class is dropped without any callback, and so is null, since
                // isInstance is false for null; a cleared key therefore produces no call.
                if (!clazz.isInstance(value)) {
                    return;
                }
                onSuccess.accept(clazz.cast(value));
            }

            @Override
            public void onSuccess(@NonNull Object value) {
                success(value);
            }

            @Override
            public void onFailure(@NonNull DJIError djiError) {
                if (onFailure != null) {
                    onFailure.accept(djiError);
                }
            }

            @Override
            public void onValueChange(@Nullable Object oldValue, @Nullable Object newValue) {
                // Only the new value is passed on; the old value is ignored.
                success(newValue);
            }
        };
    }

    @NonNull
    public static <T> ValueListener make(@NonNull Class<T> clazz, @NonNull String failMessage, @Nullable Consumer<T> onSuccess) {
        // Failures are only logged as a warning, with failMessage as the text before " failed: "
        // and the error.
        return make(clazz, onSuccess, djiError -> Log.w(ValueListener.class.getName(), failMessage + " failed: " + djiError));
    }

}
