/*
 * Uploads images as multipart posts through a Poster on the given looper, using one shared
 * MultipartEntryBuilder whose URL and timeout apply sets. Uploading stays off until apply receives
 * a non-null URL, and a null URL turns it off again. The apply and upload methods are synchronized
 * because they all touch the shared builder.
 */
package jp.solleria.android.hec;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.uploader.MultipartEntryBuilder;
import jp.solleria.android.uploader.Poster;

/**
 * 画像を送信する
 *
 */
public class ImageUploader {

    private static final String NAME_FILE = "file";

    /**
     * 画像の種類
     *
     */
    public enum ImageType {

        /**
         * JPEG 画像
         */
        jpg("image/jpeg");

        /**
         * MIME type sent as the part's content type, e.g. image/jpeg for jpg.
         */
        private final String contentType;

        ImageType(@NonNull String contentType) {
            this.contentType = contentType;
        }
    }

    private final Poster poster;
    private final MultipartEntryBuilder builder;
    private boolean enabled;

    /**
     * @param looper   送信処理用ルーパー
     * @param onFinish 送信終了時に呼ばれる
     * @param onError  エラー時に呼ばれる
     */
    public ImageUploader(@NonNull Looper looper, @Nullable Consumer<Integer> onFinish, @Nullable Consumer<Exception> onError) {
        this.poster = new Poster(looper);
        this.builder = new MultipartEntryBuilder()
                .setOnFinish(onFinish)
                .setOnError(onError);
        // Uploading starts disabled, so upload does nothing before apply sets a URL.
        this.enabled = false;
    }

    /**
     * 設定を変更する。
     *
     * @param url 送信先 URL。null でアップロードしない
     * @return {@code this}
     */
    public synchronized ImageUploader apply(@Nullable URL url) {
        if (url == null) {
            this.enabled = false;
        } else {
            this.enabled = true;
            // A null URL leaves the last URL in the builder but disables uploads.
            this.builder.setUrl(url);
        }
        return this;
    }

    /**
     * 設定を変更する。
     *
     * @param timeout タイムアウト
     * @return {@code this}
     */
    public synchronized ImageUploader apply(int timeout) {
        this.builder.setTimeout(timeout);
        return this;
    }

    /**
     * 画像をアップロードする。
     *
     * @param image 画像
     * @param type  画像の種類
     */
    public synchronized void upload(@NonNull byte[] image, @NonNull ImageType type) {
        if (!this.enabled) {
            return;
        }
        this.builder.addData(NAME_FILE, type.contentType, image);
        this.poster.post(this.builder.build(), true);
        // Clearing after build keeps this image out of the next upload, since the builder is
        // reused.
        this.builder.clearData();
    }

}
