/*
 * Decodes H.264 access units into memory with MediaCodec and forwards a sample of the decoded
 * frames to a BufferSender, and turns one frame into a Bitmap on request. applyAndStartIfNeeded
 * updates the upload settings on every call and recreates the decoder only when the input format
 * changes. It also starts a background loop that drains decoder output. That loop gives the sender
 * the decoded format once the codec reports it, sends one frame every frameSampleInterval frames,
 * and hands a frame to CachedImageConverter when capture() has reserved one. putVideo feeds input
 * from the caller's thread, stop tears down the decoder and the sender, and release also frees the
 * executor and the converter.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * H264 を受け取って、デコードしてサーバーに送る。要求があれば画像をキャプチャする。
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class H264Sender {

    private static final String TAG = H264Sender.class.getName();
    private static final int BUSY_SECONDS_THRESHOLD = 5;

    @NonNull
    private final Consumer<Exception> onError;
    @NonNull
    private final ExecutorService executor;

    private Future<?> decodeProcess, process;
    private MediaCodec decoder;
    private int frameRate, busyCount;
    private MediaFormat inputFormat, uploadFormat;
    // Volatile because the output loop writes it while synchronized callers read it. It is null
    // until the decoder reports its output format, and again after stop().
    private volatile MediaFormat decodedFormat;
    private Uri url;
    private boolean spsRequired;
    @NonNull
    private final Consumer<Integer> captureProcedure;
    @NonNull
    private final BufferSender sender;
    @NonNull
    private final CachedImageConverter imageConverter;
    // Set by capture() from any thread without locking, and cleared by the output loop when it
    // uses the next decoded frame.
    private volatile boolean captureReserved;
    /**
     * 動画のフレームレートと送信先のフレームレートの比率からきめた、何フレームごとに送信するか
     */
    private volatile int frameSampleInterval;

    /**
     * @param context   コンテキスト
     * @param onCapture キャプチャが終わったら実行する
     * @param onError   エラーが発生したとき
     */
    public H264Sender(@NonNull Context context, @NonNull Consumer<Bitmap> onCapture, @NonNull Consumer<Exception> onError) {
        this.onError = onError;
        this.imageConverter = new CachedImageConverter(context);
        // Runs on the output loop thread with an index that is not yet released, so the image is
        // converted before the loop's finally block returns the buffer.
        this.captureProcedure = index -> {
            final Image image = this.decoder.getOutputImage(index);
            if (image == null) {
                Log.w(TAG, "Decoded image is not provided: " + index);
                return;
            }
            onCapture.accept(this.imageConverter.convert(image));
        };
        this.executor = Executors.newCachedThreadPool();
        this.sender = new BufferSender(onError);
        this.frameRate = 1;
    }

    /**
     * 設定を適用し、デコーダーを起動する。
     *
     * @param inputFormat  動画のフォーマット
     * @param uploadFormat アップロードする動画のフォーマット
     * @param url          送信先
     */
    public synchronized void applyAndStartIfNeeded(@NonNull MediaFormat inputFormat, @Nullable MediaFormat uploadFormat, @Nullable Uri url) {
        {
            // upload
            this.uploadFormat = uploadFormat;
            // Called here with the previous input format and again below after a format change, so
            // a change to the upload settings alone still updates the interval.
            updateFrameSampleInterval();
            this.url = url;

            if (this.url == null) {
                this.sender.stop();
            } else {
                // decodedFormat may still be null before the first decoded frame, and the output
                // loop passes the sender the real format once the codec reports it.
                this.sender.applyAndStartIfNeeded(this.decodedFormat, this.uploadFormat, this.url);
            }
        }

        // decode
        if (this.decoder != null && MediaUtils.equals(inputFormat, this.inputFormat)) {
            // 前回と同じ
            return;
        }
        // stop() also stops the sender and clears decodedFormat, so after a new input format the
        // sender is restarted only from the output loop.
        stop();

        this.inputFormat = inputFormat;
        this.frameRate = MediaUtils.getFrameRate(inputFormat, 1);
        updateFrameSampleInterval();

        try {
            this.decoder = MediaCodec.createByCodecName(MediaUtils.findCodecName(this.inputFormat, false));
        } catch (IOException e) {
            this.onError.accept(e);
            return;
        }
        Log.i(TAG, "Decoder is " + this.decoder.getName());
        // No surface is given, so decoded frames stay in codec buffers that the loop reads with
        // getOutputBuffer or getOutputImage.
        this.decoder.configure(inputFormat, null, null, 0);
        this.decoder.start();
        this.spsRequired = true;

        this.process = this.executor.submit(this::pipeVideoFromDecoderToSender);
    }

    /**
     * デコーダーから送信機に動画を渡す。
     */
    private void pipeVideoFromDecoderToSender() {
        // The loop keeps to its own decoder: after a restart this.decoder is another one.
        final MediaCodec decoder = this.decoder;
        try {
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int fetched = 0;
            // running is updated only after a real buffer, so the loop ends after handling a
            // buffer flagged end of stream, even when a continue skips the rest of that pass.
            for (boolean running = true; running && !Thread.currentThread().isInterrupted(); ) {
                final int index = decoder.dequeueOutputBuffer(info, 1000000 / this.frameRate);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    this.decodedFormat = decoder.getOutputFormat();
                    Log.i(TAG, "Decoding from " + decoder.getInputFormat() + " to " + this.decodedFormat + " started");
                    if (this.uploadFormat != null && this.url != null) {
                        this.sender.applyAndStartIfNeeded(this.decodedFormat, this.uploadFormat, this.url);
                    }
                    continue;
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (index < 0) {
                    Log.v(TAG, "No data was decoded: " + index);
                    continue;
                }
                running = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
                try {
                    if (info.size <= 0) {
                        continue;
                    }
                    fetched++;
                    // A reserved capture takes the next non-empty frame. That frame is counted in
                    // fetched but not uploaded.
                    if (this.captureReserved) {
                        this.captureReserved = false;
                        this.captureProcedure.accept(index);
                        continue;
                    }
                    // For example, with an interval of 3, frames 1 and 2 are skipped and frame 3
                    // is sent. A continue inside the try skips the reset below, so only a sent
                    // frame, or one whose buffer was missing, resets the count.
                    if (fetched < this.frameSampleInterval) {
                        continue;
                    }
                    final ByteBuffer buf = decoder.getOutputBuffer(index);
                    if (buf == null) {
                        Log.w(TAG, "Decoded data is not provided: " + index);
                        continue;
                    }
                    this.sender.sendBuffer(buf, info);
                } finally {
                    // The buffer goes back to the codec without rendering whether the frame was
                    // sent, skipped or captured, since no surface is attached.
                    decoder.releaseOutputBuffer(index, false);
                }
                fetched = 0;
            }
        } catch (Exception e) {
            // A null process means stop() has already run, and a newer decoder a restart, so
            // errors caused by this loop's decoder being torn down are not reported.
            if (this.process != null && this.decoder == decoder) {
                this.onError.accept(e);
            }
        }
        Log.i(TAG, "Decoding finished");
    }

    /**
     * 止める。
     */
    public synchronized void stop() {
        Utils.wrappedCancel(this.decodeProcess);
        this.decodeProcess = null;
        Utils.wrappedCancel(this.process);
        this.process = null;
        if (this.decoder != null) {
            try {
                this.decoder.stop();
            } catch (Exception e) {
                Log.e(TAG, "Stopping decoder failed", e);
            }
            this.decoder.release();
            this.decoder = null;
        }
        this.sender.stop();
        // Clearing the reservation drops a capture that was requested for the decoder being torn
        // down.
        this.captureReserved = false;
        this.decodedFormat = null;
    }

    /**
     * 諸々解放する。
     */
    public synchronized void release() {
        stop();
        this.sender.release();
        this.executor.shutdownNow();
        try {
            this.executor.awaitTermination(1000 / this.frameRate, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            // 無視
        }
        this.imageConverter.release();
    }

    /**
     * 動画をデコーダーに渡す。
     *
     * @param video 動画データ
     * @return デコーダーが混んでいて受け付けられなかったら false
     */
    public synchronized boolean putVideo(@NonNull AccessUnit video) {
        // Only this overload applies the SPS/PPS gate. Byte arrays passed to the other overload
        // reach the decoder directly and also clear the flag.
        if (this.spsRequired && !video.hasSpsAndPps()) {
            return true;
        }
        final byte[] data = video.getData();
        return putVideo(data, data.length);
    }


    /**
     * 動画をデコーダーに渡す。
     *
     * @param buf  動画データ
     * @param size 動画データのサイズ
     * @return デコーダーが混んでいて受け付けられなかったら false
     */
    public synchronized boolean putVideo(@NonNull byte[] buf, int size) {
        if (this.decoder == null) {
            return true;
        }
        try {
            final int inputIndex = this.decoder.dequeueInputBuffer(0);
            if (inputIndex < 0) {
                // full
                Log.v(TAG, "Decoder is busy: " + inputIndex);
                this.busyCount++;
                // At 30 fps the 151st consecutive busy call restarts the decoder. stop() leaves
                // the decoder null, so the apply call rebuilds it with the same input, upload and
                // destination settings.
                if (this.busyCount > this.frameRate * BUSY_SECONDS_THRESHOLD) {
                    Log.w(TAG, "Decoder restarts");
                    this.busyCount = 0;
                    stop();
                    applyAndStartIfNeeded(this.inputFormat, uploadFormat, this.url);
                }
                return false;
            }
            this.busyCount = 0;
            final ByteBuffer inputBuf = this.decoder.getInputBuffer(inputIndex);
            if (inputBuf == null) {
                Log.w(TAG, "Decoder input buffer is not provided: " + inputIndex);
                return false;
            }
            inputBuf.put(buf, 0, size);
            // Timestamp 0 and no flags are passed, so presentation time is not carried through.
            this.decoder.queueInputBuffer(inputIndex, 0, size, 0, 0);
            this.spsRequired = false;
        } catch (Exception e) {
            // Errors after stop() are not reported, because process is null by then.
            if (this.process != null) {
                this.onError.accept(e);
            }
        }
        return true;
    }

    /**
     * 次にキャプチャする。
     */
    public void capture() {
        // Not synchronized, because it only sets the volatile flag that the output loop checks.
        this.captureReserved = true;
    }

    /**
     * フレームレートの変換率を計算し直す。
     */
    private void updateFrameSampleInterval() {
        if (this.inputFormat != null && this.inputFormat.containsKey(MediaFormat.KEY_FRAME_RATE) && this.uploadFormat != null && this.uploadFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // Rounded ratio of the input rate to the upload rate, at least 1. For example, 30/10
            // gives 3, 25/10 rounds 2.5 up to 3, and 10/30 rounds to 0, which becomes 1 so every
            // frame is sent.
            this.frameSampleInterval = Math.max(1, Math.round((float) this.inputFormat.getInteger(MediaFormat.KEY_FRAME_RATE) / this.uploadFormat.getInteger(MediaFormat.KEY_FRAME_RATE)));
        } else {
            this.frameSampleInterval = 1;
        }
    }

    public long getSenderUptime() {
        return this.sender.getUptime();
    }

    public boolean isUploading() {
        return this.sender.isUploading();
    }

    public static String getDecoderName(MediaFormat format) {
        return MediaUtils.findCodecName(format, false);
    }

    // Hands raw data straight to the sender without going through the decoder.
    public boolean sendVideo(@NonNull byte[] data, int size) {
        return this.sender.sendVideo(data, size);
    }
}
