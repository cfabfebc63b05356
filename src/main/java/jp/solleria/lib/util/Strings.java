package jp.solleria.lib.util;

/**
 * 文字列関連
 *
 */
public final class Strings {

    private Strings() {
    }

    /**
     * null または空文字列か。
     *
     * @param s 文字列
     * @return null または空文字列なら true
     */
    public static boolean isNullOrEmpty(String s) {
        // Whitespace is not treated as empty: a single space gives false.
        return s == null || s.isEmpty();
    }

}
