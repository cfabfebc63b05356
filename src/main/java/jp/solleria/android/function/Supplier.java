package jp.solleria.android.function;

/**
 * 値の提供元。
 *
 * @param <T> 値の型
 */
public interface Supplier<T> {

    /**
     * 値を取得する。
     *
     * @return 値
     */
    T get();

}
