package jp.solleria.android.function;

/**
 * 引数を 1 つ受け取り、結果を返さない処理。
 *
 * @param <T> 引数の型
 */
public interface Consumer<T> {

    /**
     * 処理する。
     *
     * @param t 引数
     */
    void accept(T t);

}
