package jp.solleria.android.hec.drone.dji;

import android.os.Looper;
import android.support.annotation.NonNull;

/**
 * 処理担当。
 */
interface Controller {

    /**
     * 用途。
     */
    enum Usage {
        /**
         * Each usage names a handler thread obtained through getLooper.
         */
        logWriter,
        beaconUpload,
        imageUpload,
        monitoring,
        videoParse,
        background
    }

    /**
     * @param usage    用途
     * @return その用途のハンドラが動作する Looper
     */
    @NonNull
    Looper getLooper(@NonNull Usage usage);

    /**
     * @return 準備ができていたら true
     */
    boolean isReady();

    /**
     * 状態を準備完了かそうでないかにする。
     *
     * @param ready true なら準備完了
     */
    void setReady(boolean ready);
}
