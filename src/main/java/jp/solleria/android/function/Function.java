package jp.solleria.android.function;

/**
 * 引数を 1 つ受け取り、結果を返す処理。
 *
 * @param <T> 引数の型
 * @param <R> 結果の型
 */
public interface Function<T, R> {

    /**
     * 適用する。
     *
     * @param t 引数
     * @return 結果
     */
    R apply(T t);

}
