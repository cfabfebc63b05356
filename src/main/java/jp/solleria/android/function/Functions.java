/*
 * Empty no-op methods to use as do-nothing callbacks; the private constructor stops instantiation.
 */
package jp.solleria.android.function;

/**
 * 関数関連
 *
 */
public final class Functions {

    private Functions() {
    }

    public static void nop() {
    }

    public static <T> void nop(T arg) {
    }

}
