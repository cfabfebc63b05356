package jp.solleria.android.uploader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;

import jp.solleria.android.function.Consumer;

/**
 * 送信 1 件分を作る。送信先、タイムアウト、結果の受け取り先は作った後も残る。
 *
 * @param <B> 具体的な作成器の型
 */
abstract class EntryBuilder<B extends EntryBuilder<B>> {

    /**
     * Required. build() throws IllegalStateException while this is still null.
     */
    private URL url;
    /**
     * Stays 0 unless set, which the setter's doc reads as no limit on connect or read.
     */
    private int timeout;
    private Consumer<Integer> onFinish;
    private Consumer<Exception> onError;

    /**
     * @param onFinish 送信終了時に HTTP ステータスコードを受け取る
     * @return {@code this}
     */
    public B setOnFinish(@Nullable Consumer<Integer> onFinish) {
        this.onFinish = onFinish;
        return self();
    }

    /**
     * @param onError 送信できなかったときに例外を受け取る
     * @return {@code this}
     */
    public B setOnError(@Nullable Consumer<Exception> onError) {
        this.onError = onError;
        return self();
    }

    /**
     * @param url 送信先
     * @return {@code this}
     */
    public B setUrl(@NonNull URL url) {
        this.url = url;
        return self();
    }

    /**
     * @param timeout 接続と読み込みのタイムアウト（ミリ秒）。0 で無制限
     * @return {@code this}
     */
    public B setTimeout(int timeout) {
        this.timeout = timeout;
        return self();
    }

    /**
     * 作る。
     *
     * @return 送信 1 件分
     */
    @NonNull
    public Entry build() {
        if (this.url == null) {
            throw new IllegalStateException("No URL");
        }
        // Content type and body are read from the subclass at each call, so one builder can build
        // several entries, each with its data as it stands then.
        return new Entry(this.url, this.timeout, getContentType(), getBody(), this.onFinish, this.onError);
    }

    /**
     * Unchecked cast. It holds only when B is the subclass itself, as both subclasses here
     * declare.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }

    @NonNull
    abstract String getContentType();

    @NonNull
    abstract byte[] getBody();

}
