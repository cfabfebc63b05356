package jp.solleria.android.hec.drone.dji;

import android.media.MediaFormat;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.net.MalformedURLException;
import java.net.URL;

import jp.solleria.android.function.Consumer;

/**
 * 設定を送信処理に適用する
 */
final class Helper {

    /**
     * 設定に従って動画送信・画像アップロードを開始・停止する。
     * 撮影中だけ送る設定では、撮影で始まった送信を続けるだけで、新たには始めない。
     *
     * @param liveProcessor              ソース動画処理
     * @param setting                    設定
     * @param state                      アプリの状態
     * @param onVideoUploadStart         動画送信を始めたとき
     * @param onVideoUploadStop          動画送信を止めたとき
     * @param onPeriodicImageUploadStart 定期画像アップロードを始めたとき
     * @param onPeriodicImageUploadStop  定期画像アップロードを止めたとき
     * @param onError                    画像アップロード先が URL でないとき
     */
    static void apply(
            @NonNull LiveProcessor liveProcessor, @NonNull Setting setting, @NonNull State state,
            @NonNull Runnable onVideoUploadStart, @NonNull Runnable onVideoUploadStop,
            @NonNull Runnable onPeriodicImageUploadStart, @NonNull Runnable onPeriodicImageUploadStop,
            @NonNull Consumer<Exception> onError
    ) {
        // The link is needed when anything may upload: video, periodic images, or manual images
        // from shooting, the shutter button or a C1/C2 button.
        final boolean linkNeeded = setting.isVideoUpload() || setting.isPeriodicImageUpload() || setting.isManualImageUpload()
                || state.getButton1Function() == ButtonFunction.uploadImage || state.getButton2Function() == ButtonFunction.uploadImage;
        // Not linked yet (no image URL): nothing is sent, and that is no error.
        if (!setting.isCommunication() || !linkNeeded || setting.getImageUploadUrl().isEmpty()) {
            // 送信しない。
            stop(liveProcessor, onVideoUploadStop, onPeriodicImageUploadStop);
            // The stop callbacks run even when nothing had been started.
            return;
        }
        final URL imageUploadUrl;
        try {
            imageUploadUrl = new URL(setting.getImageUploadUrl());
        } catch (MalformedURLException e) {
            // Everything is stopped before onError is told, so the error arrives with both uploads
            // already reported stopped.
            stop(liveProcessor, onVideoUploadStop, onPeriodicImageUploadStop);
            onError.accept(e);
            return;
        }
        // The second value is used as the image upload timeout.
        liveProcessor.applyAndStartLinkIfNeeded(imageUploadUrl, (int) setting.getNetworkTimeout());

        // 動画送信。撮影中だけ送る設定なら、送信中 (撮影で始まった) のときだけ続ける。
        if (setting.isVideoUpload() && (setting.getVideoUploadCondition() == Setting.UploadCondition.noCondition
                || state.getVideoUploadState() != State.UploadState.dead)) {
            // With a shooting-only condition, video continues only while its state is not dead. A
            // dead upload is never started again here.
            applyAndStartVideoUploadIfNeeded(liveProcessor, setting);
            onVideoUploadStart.run();
        } else {
            liveProcessor.stopVideoUpload();
            onVideoUploadStop.run();
        }

        // 定期的な画像送信。条件は動画と同じ。
        if (setting.isPeriodicImageUpload() && (setting.getPeriodicImageUploadCondition() == Setting.UploadCondition.noCondition
                || state.getPeriodicImageUploadState() != State.UploadState.dead)) {
            applyAndStartPeriodicImageUploadIfNeeded(liveProcessor, setting);
            onPeriodicImageUploadStart.run();
        } else {
            // The upload is stopped and reported on every call where its condition fails.
            liveProcessor.stopPeriodicImageUpload();
            onPeriodicImageUploadStop.run();
        }
    }

    /**
     * Stops the link and reports both uploads stopped. It does not call stopVideoUpload or
     * stopPeriodicImageUpload itself.
     */
    private static void stop(@NonNull LiveProcessor liveProcessor, @NonNull Runnable onVideoUploadStop, @NonNull Runnable onPeriodicImageUploadStop) {
        liveProcessor.stopLink();
        onVideoUploadStop.run();
        onPeriodicImageUploadStop.run();
    }

    /**
     * 設定に従ってビーコン送信を開始・停止する。
     *
     * @param beaconUploader ビーコン送信
     * @param setting        設定
     * @param onStart        送信を始めたとき
     * @param onStop         送信を止めたとき
     * @param onError        送信先が URL でないとき
     */
    static void apply(
            @NonNull BeaconUploader beaconUploader, @NonNull Setting setting,
            @NonNull Runnable onStart, @NonNull Runnable onStop, @NonNull Consumer<Exception> onError
    ) {
        // Not linked yet (no beacon URL): nothing is sent, and that is no error.
        if (!setting.isCommunication() || setting.getBeaconUploadUrl().isEmpty()) {
            // The uploader is stopped and onStop is run even when nothing was started.
            beaconUploader.stop();
            onStop.run();
            return;
        }
        final URL url;
        try {
            url = new URL(setting.getBeaconUploadUrl());
        } catch (MalformedURLException e) {
            // As in the image path, the uploader is stopped before onError is told.
            beaconUploader.stop();
            onStop.run();
            onError.accept(e);
            return;
        }
        // The uploader takes the beacon interval as its period and the network timeout as the
        // timeout of each post.
        beaconUploader.applyAndStartIfNeeded(url, setting.getBeaconUploadInterval(), (int) setting.getNetworkTimeout());
        // onStart runs on every successful apply, whether or not the uploader was already running.
        onStart.run();
    }

    /**
     * 設定の形式で動画送信を始める。
     *
     * @param liveProcessor ソース動画処理
     * @param setting       設定
     */
    static void applyAndStartVideoUploadIfNeeded(@NonNull LiveProcessor liveProcessor, @NonNull Setting setting) {
        // The bit rate and frame rate from the settings are set on this format before it is handed
        // on. Its other keys stay as returned.
        final MediaFormat format = DjiWrappers.getVideoFormat();
        format.setInteger(MediaFormat.KEY_BIT_RATE, setting.getUploadVideoBitRate());
        format.setInteger(MediaFormat.KEY_FRAME_RATE, setting.getUploadVideoFrameRate());
        liveProcessor.applyAndStartVideoUploadIfNeeded(format, Uri.parse(setting.getVideoUploadUrl()));
    }

    /**
     * 設定の間隔で定期画像アップロードを始める。
     *
     * @param liveProcessor ソース動画処理
     * @param setting       設定
     */
    static void applyAndStartPeriodicImageUploadIfNeeded(@NonNull LiveProcessor liveProcessor, @NonNull Setting setting) {
        // The interval is passed on as stored in the settings.
        liveProcessor.applyAndStartPeriodicImageUploadIfNeeded(setting.getPeriodicImageUploadInterval());
    }
}
