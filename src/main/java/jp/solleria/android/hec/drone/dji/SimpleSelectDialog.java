/*
 * Adapts SelectDialog for types where the shown value and the stored value are the same, so
 * convert and reverse both return their argument unchanged.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

/**
 * ダイアログ表示と表示値が同じ選択ダイアログ
 */
abstract class SimpleSelectDialog<T extends Comparable<T>> extends SelectDialog<T, T> {

    @Override
    @NonNull
    final T convert(@NonNull T value) {
        return value;
    }

    @Override
    @NonNull
    final T reverse(@NonNull T value) {
        return value;
    }
}
