package jp.solleria.android.util.view;

import android.support.annotation.NonNull;
import android.widget.EditText;

/**
 * {@link EditText} に関するユーティリティ。
 */
public final class EditTexts {

    private EditTexts() {}

    /**
     * 整数として読み取り。空だったらデフォルト値。
     *
     * @param editText     入力欄
     * @param defaultValue デフォルト値
     * @return 整数
     */
    public static int parseInt(@NonNull final EditText editText, final int defaultValue) {
        final String raw = editText.getText().toString();
        // Only an exactly empty string gets the default; whitespace or non-numeric text makes
        // parseInt throw NumberFormatException.
        if (raw.isEmpty()) {
            return defaultValue;
        }
        return Integer.parseInt(raw);
    }

    /**
     * 長整数として読み取り。空だったらデフォルト値。
     *
     * @param editText     入力欄
     * @param defaultValue デフォルト値
     * @return 長整数
     */
    public static long parseLong(@NonNull final EditText editText, final long defaultValue) {
        final String raw = editText.getText().toString();
        if (raw.isEmpty()) {
            return defaultValue;
        }
        // Values outside the long range throw NumberFormatException rather than being clamped.
        return Long.parseLong(raw);
    }

    /**
     * 浮動小数点数として読み取り。空だったらデフォルト値。
     *
     * @param editText     入力欄
     * @param defaultValue デフォルト値
     * @return 浮動小数点数
     */
    public static float parseFloat(@NonNull final EditText editText, final float defaultValue) {
        final String raw = editText.getText().toString();
        if (raw.isEmpty()) {
            return defaultValue;
        }
        // Text like "NaN" or "Infinity" is accepted by Float.parseFloat and returned as is.
        return Float.parseFloat(raw);
    }

    /**
     * 倍精度浮動小数点数として読み取り。空だったらデフォルト値。
     *
     * @param editText     入力欄
     * @param defaultValue デフォルト値
     * @return 倍精度浮動小数点数
     */
    public static double parseDouble(@NonNull final EditText editText, final double defaultValue) {
        final String raw = editText.getText().toString();
        if (raw.isEmpty()) {
            return defaultValue;
        }
        return Double.parseDouble(raw);
    }

    /**
     * 空でない文字列として読み取り。空だったらデフォルト値。
     *
     * @param editText     入力欄
     * @param defaultValue デフォルト値
     * @return 文字列
     */
    @NonNull
    public static String getNonEmptyString(@NonNull final EditText editText, @NonNull final String defaultValue) {
        final String raw = editText.getText().toString();
        // Whitespace-only text counts as non-empty and is returned unchanged.
        if (raw.isEmpty()) {
            return defaultValue;
        }
        return raw;
    }

}
