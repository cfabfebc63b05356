package jp.solleria.android.hec;

import android.support.annotation.NonNull;

/**
 * アクセスポイントと接続するために必要なパラメータ一式。
 */
public interface LinkParameters {

    /**
     * These label names are for values sent with location data; changing them changes what the
     * other side receives.
     */
    String LABEL_OPERATION = "operation";
    String LABEL_TYPE = "locationType";

    String LABEL_LATITUDE = "lat";
    String LABEL_LONGITUDE = "lng";
    String LABEL_ALTITUDE = "alt";
    String LABEL_DIRECTION = "direction";
    String LABEL_TOKEN = "token";

    /**
     * @return アクセスポイントの名前
     */
    @NonNull
    String getName();

    /**
     * @return 場所情報ファイルの URL
     */
    @NonNull
    String getBeaconUrl();

    /**
     * @return 動画の URL
     */
    @NonNull
    String getVideoUrl();

    /**
     * @return 画像の URL
     */
    @NonNull
    String getImageUrl();

    /**
     * @return 利用トークン
     */
    @NonNull
    String getToken();

    /**
     * @return アプリの URL
     */
    @NonNull
    String getAppUrl();
}
