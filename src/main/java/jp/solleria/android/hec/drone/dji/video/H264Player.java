/*
 * Decodes H.264 access units straight onto a Surface with MediaCodec. applyAndStartIfNeeded
 * recreates and starts a decoder whenever the format or the surface changes. It also starts a
 * background loop that releases each decoded buffer to the surface and reports size changes.
 * putVideo queues input from the caller's thread, and the synchronized methods guard the decoder
 * fields, while the output loop keeps the decoder it started with. stop tears the decoder down,
 * and release also shuts down the executor.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.support.annotation.NonNull;
import android.util.Size;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * H264 再生機
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class H264Player {

    private static final String TAG = H264Player.class.getName();
    // Multiplied by the frame rate, this gives the number of consecutive busy putVideo calls
    // tolerated before a restart, which is 150 at 30 fps.
    private static final int BUSY_SECONDS_THRESHOLD = 5;

    @NonNull
    private final Consumer<Size> onSizeChange;
    @NonNull
    private final Consumer<Exception> onError;
    @NonNull
    private final ExecutorService executor;

    private Future<?> decodeProcess, displayProcess;
    private MediaCodec decoder;
    private int frameRate, busyCount;
    private MediaFormat format;
    private Surface surface;
    // Set after each decoder start so that input is dropped until an access unit carrying SPS and
    // PPS arrives, because an H.264 decoder cannot decode frames before them.
    private boolean spsRequired;

    /**
     * @param onSizeChange サイズが変化したとき
     * @param onError      エラーが発生したとき
     */
    public H264Player(@NonNull Consumer<Size> onSizeChange, @NonNull Consumer<Exception> onError) {
        this.onSizeChange = onSizeChange;
        this.onError = onError;
        this.executor = Executors.newCachedThreadPool();
        this.frameRate = 1;
        this.busyCount = 0;
    }

    /**
     * フォーマットかサーフェスが変わっていたら適用し動画デコーダーを起動する
     *
     * @param format  設定
     * @param surface 表示場所
     */
    public synchronized void applyAndStartIfNeeded(@NonNull MediaFormat format, @NonNull Surface surface) {

        // The running decoder is kept only when one exists, the formats match by MediaUtils.equals
        // and it is the same Surface instance.
        if (this.decoder != null && MediaUtils.equals(format, this.format) && surface == this.surface) {
            // 前回と同じ
            return;
        }

        stop();

        this.format = format;
        this.surface = surface;
        // Defaults to 1 when the format has no frame rate. The rate sets the dequeue timeout, the
        // busy threshold and the wait in release.
        this.frameRate = MediaUtils.getFrameRate(format, 1);

        try {
            this.decoder = MediaCodec.createByCodecName(MediaUtils.findCodecName(this.format, false));
        } catch (IOException e) {
            this.onError.accept(e);
            return;
        }
        // Because a surface is passed, the codec renders output itself, and the loop only releases
        // decoded buffers without reading them.
        this.decoder.configure(format, surface, null, 0);
        this.decoder.start();
        this.spsRequired = true;

        Log.i(TAG, "Decoder is " + this.decoder.getName());

        this.displayProcess = this.executor.submit(this::pipeVideoFromDecoderToScreen);
    }

    /**
     * デコーダーからディプレイに表示する。
     */
    private void pipeVideoFromDecoderToScreen() {
        // The loop keeps to its own decoder: after a restart this.decoder is another one.
        final MediaCodec decoder = this.decoder;
        try {
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!Thread.currentThread().isInterrupted()) {
                // Waits up to one frame period in microseconds, for example 33333 at 30 fps, so an
                // interrupt is noticed within about one frame.
                final int index = decoder.dequeueOutputBuffer(info, 1000000 / this.frameRate);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    final MediaFormat outputFormat = decoder.getOutputFormat();
                    Log.i(TAG, "Decoding from " + decoder.getInputFormat() + " to " + outputFormat + " started");
                    // Size is reported on each output format change, which is where the decoder
                    // reveals the actual dimensions.
                    this.onSizeChange.accept(MediaUtils.getSize(outputFormat));
                    continue;
                } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                } else if (index < 0) {
                    Log.v(TAG, "No data was decoded: " + index);
                    continue;
                }
                // Only buffers that hold data are rendered, and empty ones are released without
                // display.
                decoder.releaseOutputBuffer(index, info.size > 0);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) > 0) {
                    break;
                }
            }
        } catch (Exception e) {
            // A null displayProcess means stop() has already run, and a newer decoder a restart, so
            // errors caused by this loop's decoder being torn down are not reported.
            if (this.displayProcess != null && this.decoder == decoder) {
                this.onError.accept(e);
            }
        } finally {
            Log.v(TAG, "Play finished");
        }
    }

    /**
     * ビデオデータを書き込む。
     *
     * @param video 動画データ
     * @return デコーダーが混んでいて受け付けられなかったら false
     */
    public synchronized boolean putVideo(@NonNull AccessUnit video) {
        // Returns true when it drops data, so that callers do not retry input the decoder cannot
        // use.
        if (this.decoder == null || (this.spsRequired && !video.hasSpsAndPps())) {
            return true;
        }
        try {
            final int inputIndex = this.decoder.dequeueInputBuffer(0);
            if (inputIndex < 0) {
                // full
                Log.v(TAG, "Decoder is busy: " + inputIndex);

                // Counts consecutive busy calls, so at 30 fps the 151st in a row restarts the
                // decoder. stop() nulls the decoder, so the following apply call cannot take its
                // same-settings shortcut and builds a fresh decoder, which again waits for SPS and
                // PPS.
                if (++this.busyCount > this.frameRate * BUSY_SECONDS_THRESHOLD) {
                    Log.w(TAG, "Decoder restarts");
                    this.busyCount = 0;
                    stop();
                    applyAndStartIfNeeded(this.format, this.surface);
                }

                return false;
            }
            // Any accepted input ends the busy streak.
            this.busyCount = 0;
            final ByteBuffer buf = this.decoder.getInputBuffer(inputIndex);
            if (buf == null) {
                Log.w(TAG, "Decoder input buffer is not provided: " + inputIndex);
                return false;
            }

            final byte[] data = video.getData();

            buf.put(data);

            // Timestamp 0 and no flags are passed, so presentation time is not carried through.
            this.decoder.queueInputBuffer(inputIndex, 0, data.length, 0, 0);
            this.spsRequired = false;

        } catch (Exception e) {
            // Errors after stop() are not reported, because displayProcess is null by then.
            if (this.displayProcess != null) {
                this.onError.accept(e);
            }
        }
        return true;
    }

    /**
     * 止める。
     */
    public synchronized void stop() {
        Utils.wrappedCancel(this.decodeProcess);
        this.decodeProcess = null;
        Utils.wrappedCancel(this.displayProcess);
        this.displayProcess = null;
        // The output loop may still be inside dequeueOutputBuffer when the decoder is stopped. The
        // exception it then gets is not reported, because displayProcess is already null.
        if (this.decoder != null) {
            this.decoder.stop();
            this.decoder.release();
            this.decoder = null;
        }
    }

    /**
     * 諸々解放する。
     */
    public synchronized void release() {
        stop();
        this.executor.shutdownNow();
        try {
            // Waits one frame period, for example 33 ms at 30 fps, for the pool threads to end.
            this.executor.awaitTermination(1000 / this.frameRate, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
            // 無視
        }
    }
}
