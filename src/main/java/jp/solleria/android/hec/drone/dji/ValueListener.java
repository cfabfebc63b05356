/*
 * Joins the DJI key SDK's one-time get callback and its value change listener into one type, so a
 * single object can read a key once and also follow its later changes; both static factories only
 * forward to ValueListeners.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;

import jp.solleria.android.function.Consumer;

/**
 * dji.keysdk からの値の取得結果と値の変化をまとめて受け取るリスナー。
 */
interface ValueListener extends GetCallback, KeyListener {

    /**
     * {@link ValueListeners#make(Class, Consumer, Consumer)} に渡す。
     */
    @NonNull
    static <T> ValueListener make(@NonNull Class<T> clazz, @Nullable Consumer<T> onSuccess, @Nullable Consumer<DJIError> onFailure) {
        return ValueListeners.make(clazz, onSuccess, onFailure);
    }

    /**
     * {@link ValueListeners#make(Class, String, Consumer)} に渡す。
     */
    @NonNull
    static <T> ValueListener make(@NonNull Class<T> clazz, @NonNull String failMessage, @Nullable Consumer<T> onSuccess) {
        return ValueListeners.make(clazz, failMessage, onSuccess);
    }
}
