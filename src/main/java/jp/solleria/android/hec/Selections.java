/*
 * Static helpers for spinners: finding the position of a value, building an adapter, and looking
 * up a value by its displayed text. Wrapper pairs a value with an optional label. Its equality and
 * hash use only the value, so a raw value can find a labeled wrapper in a list, while toString
 * shows the label.
 */
package jp.solleria.android.hec;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.List;

/**
 * リストから選択するのに使うやつ
 *
 */
public class Selections {

    private Selections() {

    }

    public static <T> int positionOfValue(@NonNull final T value, @NonNull final List<T> list, final int defaultPosition) {
        // indexOf compares with equals and returns the first match, or -1, which is mapped to
        // defaultPosition.
        final int position = list.indexOf(value);
        return position < 0 ? defaultPosition : position;
    }

    public static <T> int positionOfRawValue(@NonNull final T value, @NonNull final List<Wrapper<T>> list, final int defaultPosition) {
        // Because Wrapper.equals ignores the label, wrapping the raw value is enough to match. For
        // example, value 5 matches Wrapper(5, "Five").
        return positionOfValue(new Wrapper<>(value), list, defaultPosition);
    }

    @NonNull
    public static <T> SpinnerAdapter makeSpinnerAdapter(@NonNull final Context context, final List<T> values) {
        // ArrayAdapter shows each item's toString, so Wrapper items show their label.
        final ArrayAdapter<T> adapter = new ArrayAdapter<>(context, R.layout.spinner_item);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.addAll(values);
        return adapter;
    }

    @NonNull
    public static <T> T getValue(@NonNull final String name,
                                 @NonNull final List<T> values,
                                 @NonNull final T defaultValue) {
        // Compares name with each item's toString, which for a Wrapper is its label or, with no
        // label, its value's text. The first match wins; otherwise defaultValue is returned.
        for (T value : values) {
            if (name.equals(value.toString())) {
                return value;
            }
        }
        return defaultValue;
    }

    public static class Wrapper<T> {
        // 選択肢に表示する名前
        private final String label;
        // 選択値
        private final T value;

        public Wrapper(@NonNull final T value, @Nullable final String label) {
            this.value = value;
            this.label = label;
        }

        public Wrapper(@NonNull final T value) {
            this(value, null);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            // Requires the exact same class, so an instance of a Wrapper subclass is never equal
            // to a plain Wrapper.
            if (o == null || getClass() != o.getClass()) return false;

            return this.value.equals(((Wrapper<?>) o).value);
        }

        @Override
        public int hashCode() {
            return this.value.hashCode();
        }

        @Override
        public String toString() {
            return this.label != null ? this.label : this.value.toString();
        }

        public T getValue() {
            return this.value;
        }
    }
}
