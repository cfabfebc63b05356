/*
 * Plays and uploads the drone's live video by one of two paths, picked anew on each check by
 * whether the video feeder needs lens distortion calibration. In codec mode a DJICodecManager
 * draws onto the TextureView, a Timer polls the decoded size, and the transcoded feed goes to the
 * sender. In raw mode the primary feed's bytes go into the AccessUnitParser, and a single-thread
 * executor loop hands each access unit to both the H264Player and the H264Sender. Still images
 * come from the screen or from the sender, are compressed to JPEG and uploaded, and the next
 * periodic capture is scheduled only after each upload finishes. The synchronized public methods
 * guard the shared fields; startProcessIfNeeded sets up playback, the link methods configure
 * uploading, and release tears both down.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.hec.ImageUploader;
import jp.solleria.android.hec.drone.dji.video.AccessUnit;
import jp.solleria.android.hec.drone.dji.video.AccessUnitParser;
import jp.solleria.android.hec.drone.dji.video.H264Player;
import jp.solleria.android.hec.drone.dji.video.H264Sender;
import jp.solleria.android.hec.drone.dji.video.MediaUtils;
import jp.solleria.android.logger.simple.Log;

/**
 * ソース動画処理。
 */
final class LiveProcessor {

    private static final String TAG = LiveProcessor.class.getCanonicalName();

    // トランスコードの最低ビットレート
    private static final float MIN_TRANSCODE_BIT_RATE = 2; // [Mbps]

    // 単一アクセサユニットは 1 MB 以下と信じる
    private static final int PARSE_BUFFER_SIZE = 1 * 1024 * 1024;

    // 連続してこの数だけ捨てたら送信不調とみなす
    private static final int DISCARD_THRESHOLD = 10;

    // 送信する JPEG の品質
    private static final int IMAGE_QUALITY = 50; // [%]

    /**
     * Period of the Timer that polls the codec's decoded video size in codec mode.
     */
    private static final long SIZE_MONITOR_INTERVAL = 1000; // [ms]

    // 動画を受け取る画面
    @NonNull
    private final TextureView screen;
    // 画像送信に使う
    private final Bitmap buff = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
    // 送信中にデータが捨てられ続けたら呼ばれる。
    @NonNull
    private final Runnable onUploadTrouble;
    // アクセサユニット解析
    @NonNull
    private final AccessUnitParser parser;
    // プレビュー再生
    @NonNull
    private final H264Player player;
    // 画像・動画送信
    @NonNull
    private final H264Sender sender;
    // 画像だけ送る
    @NonNull
    private final ImageUploader imageUploader;
    // ソース動画の形式
    @NonNull
    private final MediaFormat inputFormat;
    // もろもろの処理に使う。
    @NonNull
    private final ExecutorService executor;
    // 画像送信に使う
    @NonNull
    private final Handler imageHandler;
    // デコード処理
    private volatile DJICodecManager codecManager;
    // たまに画面サイズを確認する
    private Timer sizeMonitor;
    // トランスコードデータの取得元
    private VideoFeeder.VideoFeed transcodedFeed;
    // アクセサユニットを届ける
    private Future<?> accessUnitDeliverer;
    // 直接アップロードする。
    // true ならトランスコードされた動画をそのまま送る。
    private volatile boolean directUpload;
    // アップロードする動画の形式
    private MediaFormat uploadFormat;
    // アップロード先の動画 url
    private Uri videoUrl;
    // 連続して捨てられたデータの数
    private int discardCount;
    // 定期画像アップロードの間隔。0 以下なら止まる。
    private volatile long imageUploadInterval; // [ms]

    /**
     * 初期化する。
     *
     * @param context          文脈
     * @param screen           画面描画先
     * @param playerErrorConsumer   出画エラー
     * @param onUploadTrouble  アップロード不調時呼び出し先
     * @param senderErrorConsumer    送信エラー
     * @param looper           送信完了・失敗スレッド
     * @param uploadSuccessConsumer 送信成功コールバック引数
     * @param uploadErrorConsumer  送信失敗コールバック引数
     */
    LiveProcessor(
            @NonNull Context context,
            @NonNull TextureView screen,
            @NonNull Consumer<Exception> playerErrorConsumer,
            @NonNull Runnable onUploadTrouble,
            @NonNull Consumer<Exception> senderErrorConsumer,
            @NonNull Looper looper,
            @NonNull Consumer<Integer> uploadSuccessConsumer,
            @NonNull Consumer<Exception> uploadErrorConsumer
    ) {
        this.screen = screen;
        this.onUploadTrouble = onUploadTrouble;
        // Used as the player's format, as the sender's input format, and as the source frame rate
        // in checkToDirectUpload.
        this.inputFormat = DjiWrappers.getVideoFormat();
        // Runs only the access unit delivery loop; release shuts it down, which interrupts that
        // loop.
        this.executor = Executors.newSingleThreadExecutor();
        this.imageHandler = new Handler(looper);
        this.parser = new AccessUnitParser(PARSE_BUFFER_SIZE);
        // The player reports the video size back through changeScreenAspect, so the view is
        // resized in raw mode as well.
        this.player = new H264Player(this::changeScreenAspect, playerErrorConsumer);
        // Frames the sender captures come back through onGetBitmap, so both modes end in the same
        // JPEG upload.
        this.sender = new H264Sender(context, this::onGetBitmap, senderErrorConsumer);
        this.imageUploader = new ImageUploader(
                looper,
                (id) -> {
                    // A successful upload schedules the next capture one interval later, so the
                    // period runs from the end of one upload to the next capture. Clearing the
                    // pending callbacks first keeps at most one capture queued. An interval of 0
                    // or less schedules nothing.
                    if (this.imageUploadInterval > 0) {
                        this.imageHandler.removeCallbacksAndMessages(null);
                        this.imageHandler.postDelayed(this::captureAndSendImage, this.imageUploadInterval);
                    }
                    uploadSuccessConsumer.accept(id);
                },
                (e) -> {
                    // A failed upload is rescheduled the same way, so one error does not end
                    // periodic uploading.
                    if (this.imageUploadInterval > 0) {
                        this.imageHandler.removeCallbacksAndMessages(null);
                        this.imageHandler.postDelayed(this::captureAndSendImage, this.imageUploadInterval);
                    }
                    uploadErrorConsumer.accept(e);
                }
        );
        // Set to true only by checkToDirectUpload, once codec mode and an upload format are both
        // present.
        this.directUpload = false;
        this.discardCount = 0;
    }

    /**
     * 必要なら処理を開始する。
     */
    synchronized void startProcessIfNeeded() {
        // Without a feeder singleton neither path has a video source.
        if (VideoFeeder.getInstance() == null) {
            Log.e(TAG, "No video source");
            return;
        }

        // The other path is torn down before this one starts, so only one of them owns the surface
        // listener and the feed callbacks.
        if (shouldUseDJICodecManager()) { // デコードが必要
            // Detaches the primary feed callback and ends the parser loop before the listener is
            // replaced.
            this.stopRawDataDelivery();
            this.stopPlayWithH264Player();
            this.startPlayWithDJICodecManagerIfNeeded();
        } else { // 生 H.264 を直接描画
            // Also detaches the transcoded feed and cancels the size monitor.
            this.stopPlayWithDJICodecManager();
            this.startPlayWithH264PlayerIfNeeded();
            // The player listener is installed before the feed callback, although the player
            // itself starts only when the surface becomes available.
            this.startRawDataDeliveryIfNeeded();
        }
    }

    /**
     * 停止する。
     */
    synchronized void stopProcess() {
        // Every mode's resources are torn down, whichever mode was active.
        this.stopPlayWithDJICodecManager();
        this.stopRawDataDelivery();
        this.stopPlayWithH264Player();
    }

    /**
     * DJI のデコーダを使って出画する。必要なら開始する。
     */
    private void startPlayWithDJICodecManagerIfNeeded() {
        // The codec is not built here: it is built when the surface reports itself available, and
        // later calls only add the size monitor.
        if (this.codecManager == null) {
            Log.i(TAG, "Preview starts with DJICodecManager");
            this.screen.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    // Once the codec exists, direct upload is decided again, because it depends on
                    // both codec mode and the upload format.
                    codecManager = new DJICodecManager(screen.getContext(), surfaceTexture, width, height);
                    checkToDirectUpload();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                    // The codec is rebuilt with the new surface size, and any transcoded feed is
                    // reconnected.
                    restartDJICodecManager(screen.getContext(), surfaceTexture, width, height);
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                    stopPlayWithDJICodecManager();
                    // Returning false tells TextureView not to release the SurfaceTexture itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

                }
            });
        }

        // 画面サイズ変更をたまに監視する。
        if (this.sizeMonitor == null) {
            this.sizeMonitor = new Timer();
            // Starts at once and repeats every SIZE_MONITOR_INTERVAL ms on the Timer's own thread.
            this.sizeMonitor.schedule(new TimerTask() {
                // Starts as null, so the first valid size always counts as an aspect change. For
                // example, 1280x720 resizes the view; then 1920x1080 has the same aspect
                // (1280*1080 == 720*1920), so only the codec restarts; then 960x720 differs and
                // resizes the view again.
                private Size lastSize;

                @Override
                public void run() {
                    // The volatile field is read once into a local, because another thread can
                    // null it between the check and its use.
                    final DJICodecManager codecManager = LiveProcessor.this.codecManager;
                    if (codecManager == null) {
                        return;
                    }
                    final Size size = new Size(codecManager.getVideoWidth(), codecManager.getVideoHeight());
                    // Only a change triggers work. This runs every SIZE_MONITOR_INTERVAL ms. A 0 side,
                    // as the codec reports before its first frame, is no size yet and is skipped.
                    if (size.getWidth() <= 0 || size.getHeight() <= 0 || size.equals(this.lastSize)) {
                        return;
                    }
                    Log.i(TAG, "Video size is changed to " + size);
                    // 画面サイズが変更された。
                    if (!equalsAspect(this.lastSize, size)) { // 縦横比が変わった。
                        // 画面のアスペクト比を変える
                        changeScreenAspect(size);
                    } else {
                        // 解像度が変わった。
                        // 縦横比はそのままなので画面を変えなくていい。
                        restartDJICodecManager(screen.getContext(), screen.getSurfaceTexture(), screen.getWidth(), screen.getHeight());
                    }
                    // Stored only after a change has been handled, so the next tick compares
                    // against the size that was last acted on.
                    this.lastSize = size;
                }
            }, 0, SIZE_MONITOR_INTERVAL);
        }
    }

    /**
     * DJI のデコーダを使った出画を止める。必要なら。
     */
    private synchronized void stopPlayWithDJICodecManager() {
        // The transcoded feed is detached before the codec is destroyed, and in codec mode this
        // call also destroys the VideoFeeder singleton.
        this.stopTranscodedDataDelivery();

        if (this.sizeMonitor != null) {
            this.sizeMonitor.cancel();
            this.sizeMonitor = null;
        }

        if (this.codecManager != null) {
            this.codecManager.cleanSurface();
            this.codecManager.destroyCodec();
            this.codecManager = null;
            Log.v(TAG, "DJI codec manager was destroyed");
        }
    }

    /**
     * 生データを自前でデコードしてを出画する。
     */
    private void startPlayWithH264PlayerIfNeeded() {
        // Nothing guards this, so each call replaces the listener; the player starts only when the
        // surface becomes available.
        Log.i(TAG, "Preview starts without DJICodecManager");
        this.screen.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Each time the surface becomes available, a new Surface is wrapped around it for
                // the player.
                player.applyAndStartIfNeeded(inputFormat, new Surface(surfaceTexture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // The player is released along with the surface; returning false again leaves the
                // SurfaceTexture to the caller.
                player.release();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
    }

    /**
     * 生デコーダによる出画を止める。
     */
    private void stopPlayWithH264Player() {
        // Removing the listener stops surface callbacks from either path.
        this.screen.setSurfaceTextureListener(null);
        this.player.stop();
    }

    /**
     * 生データの配送を始める。自前で描画する場合。
     */
    private void startRawDataDeliveryIfNeeded() {
        final VideoFeeder feeder = VideoFeeder.getInstance();
        if (feeder == null) {
            return;
        }
        // Repeats the caller's check so the raw path is never started in codec mode.
        if (shouldUseDJICodecManager()) {
            return;
        }
        // A new loop starts only when none exists or the last one has ended, so the parser never
        // has two consumers.
        if (this.accessUnitDeliverer == null || this.accessUnitDeliverer.isDone()) {
            this.accessUnitDeliverer = this.executor.submit(() -> {
                try {
                    // takeNext blocks; cancel(true) or shutdownNow interrupts it, and the
                    // InterruptedException ends the loop quietly.
                    while (!Thread.currentThread().isInterrupted()) {
                        this.onParseAccessUnit(parser.takeNext());
                    }
                } catch (InterruptedException e) {
                }
            });
        }
        final VideoFeeder.VideoFeed feed = feeder.getPrimaryVideoFeed();
        // The callback is set only when the feed has none, so an existing callback is not
        // replaced; the parser builds access units from the raw byte chunks.
        if (feed.getCallback() == null) {
            feed.setCallback(parser::putNextData);
        }
    }

    /**
     * 生データの配送を止める。自前で描画する場合。
     */
    private void stopRawDataDelivery() {
        final VideoFeeder feeder = VideoFeeder.getInstance();
        if (feeder == null) {
            return;
        }
        // The feed is detached first, so no more bytes enter the parser while the loop is stopped.
        feeder.getPrimaryVideoFeed().setCallback(null);
        if (this.accessUnitDeliverer != null) {
            // A finished task is read with get() so that a failure inside the loop gets logged; a
            // running task is cancelled with interruption to break the blocked takeNext.
            if (this.accessUnitDeliverer.isDone()) {
                try {
                    this.accessUnitDeliverer.get();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the catch cleared.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    Log.e(TAG, "Accessing raw video failed", e.getCause());
                }
            } else {
                this.accessUnitDeliverer.cancel(true);
            }
            this.accessUnitDeliverer = null;
        }
    }

    /**
     * トランスコードデータの取得を始める。
     * DJI のデコーダを使う場合のみ動く。
     */
    private void startTranscodedDataDeliveryIfNeeded() {
        // Repeat calls are ignored once a transcoded feed is attached.
        if (this.transcodedFeed != null) {
            return;
        }
        if (!shouldUseDJICodecManager()) { // デコードなし
            return;
        }

        // The transcoded stream is bound to onGetTranscodedData, whose handling depends on
        // directUpload.
        this.transcodedFeed = VideoFeeder.getInstance().provideTranscodedVideoFeed();
        this.transcodedFeed.setCallback(this::onGetTranscodedData);
    }

    /**
     * トランスコードデータの取得を止める。
     * DJI のデコーダを使う場合のみ動く。
     */
    private void stopTranscodedDataDelivery() {
        if (this.transcodedFeed != null) {
            this.transcodedFeed.setCallback(null);
            this.transcodedFeed = null;
        }

        // The feeder singleton is destroyed in codec mode even when no transcoded feed was
        // attached.
        if (shouldUseDJICodecManager()) {
            VideoFeeder.getInstance().destroy();
        }
    }

    /**
     * トランスコードされたデータが届いたら呼ばれる。
     * DJI のデコーダを使う場合のみ動く。
     *
     * @param bytes 生データ
     * @param size  中身の長さ
     */
    private void onGetTranscodedData(@NonNull byte[] bytes, int size) {
        // In direct mode the transcoded bytes are sent as they are; otherwise they are queued for
        // the sender. Either call returning false means the data was dropped, and that counts
        // toward a discard.
        this.checkDiscard(!(this.directUpload ? this.sender.sendVideo(bytes, size) : this.sender.putVideo(bytes, size)));
    }

    /**
     * アクセサユニットを解析し終わったら呼ばれる。
     * Player と Uploader に転送する。
     *
     * @param unit アクセサユニット
     */
    private void onParseAccessUnit(@NonNull AccessUnit unit) {
        // A busy player only logs a warning; only the sender's result counts toward upload
        // trouble.
        if (!this.player.putVideo(unit)) {
            Log.w(TAG, "Preview is delayed");
        }
        this.checkDiscard(!this.sender.putVideo(unit));
    }

    /**
     * Counts drops only while the sender is uploading, and any accepted unit or idle sender resets
     * the count. The trouble callback fires at the 10th consecutive drop and then again at the
     * 1010th, the 2010th and so on. Counts 1 to 9 give a negative, non-zero remainder, so they
     * never fire it.
     */
    private void checkDiscard(boolean discard) {
        if (discard && this.sender.isUploading()) {
            ++discardCount;
            if (((this.discardCount - DISCARD_THRESHOLD) % 1000) == 0) {
                this.onUploadTrouble.run();
            }
        } else {
            this.discardCount = 0;
        }
    }

    /**
     * 設定して必要なら動画送信・画像アップロードを開始する。
     *
     * @param imageUploadUrl        画像アップロード先
     * @param imageUploadTimeout    送信のタイムアウト [ms]
     */
    synchronized void applyAndStartLinkIfNeeded(@NonNull URL imageUploadUrl, int imageUploadTimeout) {
        // URL and timeout are applied to the image uploader; the sender is then re-applied with
        // the stored video settings, which are null if no video upload is set.
        this.imageUploader.apply(imageUploadUrl);
        this.imageUploader.apply(imageUploadTimeout);
        this.sender.applyAndStartIfNeeded(this.inputFormat, this.uploadFormat, this.videoUrl);
        this.startTranscodedDataDeliveryIfNeeded();
    }

    /**
     * 送信を止める。
     */
    synchronized void stopLink() {
        this.stopTranscodedDataDelivery();
        this.sender.stop();
        this.uploadFormat = null;
        this.videoUrl = null;
        this.stopPeriodicImageUpload();
    }

    /**
     * 動画アップロードを設定して必要なら始める。
     *
     * @param videoFormat 送信データの仕様
     * @param videoUrl    送信先
     */
    synchronized void applyAndStartVideoUploadIfNeeded(@NonNull MediaFormat videoFormat, @NonNull Uri videoUrl) {
        // Both fields are stored before the sender and checkToDirectUpload read them.
        this.uploadFormat = videoFormat;
        this.videoUrl = videoUrl;
        this.sender.applyAndStartIfNeeded(this.inputFormat, this.uploadFormat, this.videoUrl);
        // directUpload is decided before the transcoded feed is attached, so the first chunk
        // already takes the right branch.
        this.checkToDirectUpload();
        this.startTranscodedDataDeliveryIfNeeded();
    }

    /**
     * トランスコードされた動画を直接アップロードすべきかを調べる。
     * DJI のデコーダを使う場合のみ動く。
     */
    private void checkToDirectUpload() {
        // Reset first, so each early return leaves the transcoded data going through putVideo.
        this.directUpload = false;
        if (this.uploadFormat == null) {
            return;
        }
        if (!shouldUseDJICodecManager()) { // デコードなし
            return;
        }
        final VideoFeeder feeder = VideoFeeder.getInstance();
        if (feeder == null) {
            return;
        }

        // Missing keys fall back to 30 fps for the source, 0 for the upload bit rate, and the
        // source rate for the upload frame rate.
        final int srcFrameRate = MediaUtils.getFrameRate(this.inputFormat, 30); // [frames/s]
        // Bits per second divided by 1,000,000 gives Mbps.
        final float transcodeBitRate = MediaUtils.getBitRate(this.uploadFormat, 0) / 1_000_000F; // [Mbps]
        final int dstFrameRate = MediaUtils.getFrameRate(this.uploadFormat, srcFrameRate); // frames/s

        // Example: a 30 fps source uploaded at 1 Mbps and 15 fps gives 1 < 2 and 15 < 30, so the
        // request is max(2*30*1/15, 2) = 4 Mbps and the sender re-encodes. At 4 Mbps and 30 fps
        // the transcoded stream is sent directly at 4 Mbps.
        if (transcodeBitRate < MIN_TRANSCODE_BIT_RATE && dstFrameRate < srcFrameRate) {
            // アップロードしたい動画の fps がソースより小さいのでトランスコードのビットレートを上げる。
            final float requestBitRate = Math.max(2 * srcFrameRate * transcodeBitRate / dstFrameRate, MIN_TRANSCODE_BIT_RATE);
            Log.i(TAG, "Bit rate of transcoded video is changed to " + requestBitRate);
            feeder.setTranscodingDataRate(requestBitRate);
        } else {
            // トランスコードされた動画をそのまま送る。
            this.directUpload = true;
            // The rate is set only when it differs from the feeder's current rate, using an exact
            // float comparison.
            if (transcodeBitRate != feeder.getTranscodingDataRate()) {
                feeder.setTranscodingDataRate(transcodeBitRate);
            }
            Log.i(TAG, "Transcoded video (" + transcodeBitRate + ") is sent directly");
        }

    }

    /**
     * 動画送信を止める。
     */
    synchronized void stopVideoUpload() {
        // The transcoded feed is dropped and the sender is re-applied with only the input format,
        // with no upload format or URL.
        this.stopTranscodedDataDelivery();
        this.uploadFormat = null;
        this.videoUrl = null;
        this.sender.applyAndStartIfNeeded(this.inputFormat, null, null);
    }


    /**
     * 定期画像アップロードを設定して開始する。
     *
     * @param interval アップロード間隔 [ms]
     */
    synchronized void applyAndStartPeriodicImageUploadIfNeeded(long interval) {
        // The interval is stored before the first capture, so the upload callbacks can schedule
        // the next one; the first capture happens at once.
        this.imageUploadInterval = interval;
        this.captureAndSendImage();
    }

    /**
     * 定期画像アップロードを止める。
     */
    synchronized void stopPeriodicImageUpload() {
        // A zero interval stops uploads still in flight from rescheduling, and removing callbacks
        // drops a capture that is already queued.
        this.imageUploadInterval = 0;
        this.imageHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 使用をやめる。
     */
    synchronized void release() {
        // Processing stops first; then the executor is interrupted and waited on for up to one
        // second before the sender is released and the link stopped.
        this.stopProcess();
        this.executor.shutdownNow();
        try {
            this.executor.awaitTermination(1L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
        }
        this.sender.release();
        this.stopLink();
    }

    /**
     * 画像切り出しを要求する。
     */
    synchronized void captureAndSendImage() {
        // In codec mode the screen is copied into the reused 1280x720 buffer and uploaded on the
        // calling thread; in raw mode the sender captures the frame and later calls onGetBitmap.
        if (shouldUseDJICodecManager()) { // 画面の画像を直接送信
            this.screen.getBitmap(this.buff);
            this.onGetBitmap(this.buff);
        } else {
            // 非同期で画像切り出し・送信
            this.sender.capture();
        }
    }

    /**
     * ビットマップが渡されたら呼ばれる。
     *
     * @param bitmap 切り出された画像
     */
    private void onGetBitmap(@NonNull Bitmap bitmap) {
        // The image is compressed to JPEG at IMAGE_QUALITY into memory and handed to the uploader
        // as a byte array.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, bos);
        this.imageUploader.upload(bos.toByteArray(), ImageUploader.ImageType.jpg);
    }

    /**
     * 送信器の uptime を返す。
     *
     * @return 送信器の uptime
     */
    long getSenderUptime() {
        return this.sender.getSenderUptime();
    }

    /**
     * Called from the Timer thread or by the player, so the layout change is posted to the view's
     * thread. The view takes the parent's size shrunk to the video aspect, centred when inside a
     * FrameLayout.
     */
    private void changeScreenAspect(@NonNull Size videoSize) {
        // Casting to double avoids integer division: 1280x720 gives 1.777..., not 1.
        final double aspect = (double) videoSize.getWidth() / videoSize.getHeight();
        this.screen.post(() -> {
            final View parent = (View) this.screen.getParent();
            final Size size = DisplayUtils.shrinkForAspect(parent.getWidth(), parent.getHeight(), aspect);
            final ViewGroup.LayoutParams params = this.screen.getLayoutParams();
            params.width = size.getWidth();
            params.height = size.getHeight();
            if (params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            }
            this.screen.setLayoutParams(params);
            Log.i(TAG, "Live screen size changes to " + size);
        });
    }

    /**
     * DJI 画像展開機を停止・再稼働する。画面サイズ変更以外に解像度変更にも使う。
     */
    private synchronized void restartDJICodecManager(@NonNull Context context, @NonNull SurfaceTexture surfaceTexture, int width, int height) {
        // Any existing codec is destroyed before the new one is built, so there is at most one at
        // a time.
        if (this.codecManager != null) {
            this.codecManager.cleanSurface();
            this.codecManager.destroyCodec();
            this.codecManager = null;
            Log.v(TAG, "DJI codec manager was destroyed");
        }

        this.codecManager = new DJICodecManager(context, surfaceTexture, width, height);

        // トランスコードデータを取得中ならつなぎ直す。
        if (this.transcodedFeed != null) {
            // A transcoded feed attached to the old codec is reconnected through a full stop and
            // start.
            this.stopTranscodedDataDelivery();
            this.startTranscodedDataDeliveryIfNeeded();
        }

    }

    /**
     * 両者が同じ縦横比か判定する。
     *
     * @param a 片方
     * @param b 他方
     * @return 同じ縦横比なら true
     */
    private static boolean equalsAspect(@Nullable Size a, @Nullable Size b) {
        // Cross-multiplying compares the ratios without division; 1280x720 against 1920x1080 gives
        // 1382400 on both sides. A null on either side returns false.
        return a != null && b != null
                && a.getWidth() * b.getHeight() == a.getHeight() * b.getWidth();
    }

    /**
     * DJI codec の使用が求められているかを返す。
     *
     * @return 必要なら true
     */
    private static boolean shouldUseDJICodecManager() {
        // Asked afresh on every call, so the mode follows the feeder's calibration flag; with no
        // feeder it logs an error and returns false, which means raw mode.
        final VideoFeeder feeder = VideoFeeder.getInstance();
        if (feeder == null) {
            Log.e(TAG, "No video source");
            return false;
        }
        // 歪み補正必要だったらデコード一択
        return feeder.isLensDistortionCalibrationNeeded();
    }

}
