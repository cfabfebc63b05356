/*
 * Streams H.264 video to an RTMP URL by one of two paths. In the encoder path,
 * applyAndStartIfNeeded sets up a MediaCodec encoder, sendBuffer feeds raw frames into it, and a
 * pool task drains the encoded output into the FLV muxer, opening the muxer on the first frame. In
 * the direct path, sendVideo takes already encoded bytes, splits leading SPS and PPS off as codec
 * config, and hands the parts to the muxer. The muxer, encoder and process fields change under the
 * instance lock, and sendStartedDate tells whether the muxer is open.
 */
package jp.solleria.android.hec.drone.dji.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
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

import net.ossrs.rtmp.ConnectCheckerRtmp;
import net.ossrs.rtmp.SrsFlvMuxer;

/**
 * フレームをアップロードするやつ。
 */
final class BufferSender {

    private static final String TAG = BufferSender.class.getName();

    /**
     * Indexed by the five-bit NAL type, so every type from 0 to 31 has a slot.
     */
    private static final boolean[] isConfigNal = new boolean[32]; // SPS, PPS だけ true。
    private static final boolean[] isKeyNal = new boolean[32]; // IDR だけ true。

    static {
        isConfigNal[AccessUnitParser.NAL_TYPE_SPS] = true;
        isConfigNal[AccessUnitParser.NAL_TYPE_PPS] = true;
        isKeyNal[AccessUnitParser.NAL_TYPE_IDR] = true;
    }

    @NonNull
    private final Consumer<Exception> onError;

    /**
     * アップロードの開始日時。アップロードしていないときは 0。
     */
    private volatile long sendStartedDate;
    /**
     * Cached pool that runs the drain task; only release shuts it down.
     */
    @NonNull
    private final ExecutorService executor;

    /**
     * Target of the next muxer; storing it does not open anything, as the muxer is opened only by
     * startMuxer.
     */
    private Uri url;
    private SrsFlvMuxer muxer;
    /**
     * encoder への入力フォーマット。
     */
    private MediaFormat inputFormat;
    /**
     * encoder からの出力フォーマット。
     */
    private MediaFormat uploadFormat;
    /**
     * inputFormat のフレームレート。
     */
    private int frameRate;
    /**
     * The running drain task, or null when none runs.
     */
    private volatile Future<?> process;
    private volatile MediaCodec encoder;
    /**
     * エンコードの開始日時。エンコーダを止めるときに 0。
     */
    private volatile long encodeStartedDate;

    // 使い回しのバッファ。
    private final ByteBuffer tempBuffer = ByteBuffer.allocateDirect(1024 * 1024);
    private final MediaCodec.BufferInfo tempInfo = new MediaCodec.BufferInfo();

    BufferSender(@NonNull Consumer<Exception> onError) {
        this.onError = onError;
        this.executor = Executors.newCachedThreadPool();
        // Starts at 1 so the waits that divide by frameRate are defined before any encoder exists.
        this.frameRate = 1;
    }

    synchronized void applyAndStartIfNeeded(@Nullable MediaFormat inputFormat, @Nullable MediaFormat uploadFormat, @NonNull Uri url) {
        // The URL is applied first, so a changed URL stops the old muxer even when the formats are
        // missing.
        applyAndStartMuxerIfNeeded(url); // 出力先の更新。
        if (inputFormat == null || uploadFormat == null) {
            stopProcess(); // 入出力フォーマットが無いなら止める。
            stopEncoder();
            return;
        }

        try {
            applyAndStartEncoderIfNeeded(inputFormat, uploadFormat);
        } catch (IOException e) {
            // After a failure the error goes to the callback and no drain task is started.
            onError.accept(e);
            return;
        }

        startProcessIfNeeded();
    }

    synchronized void stop() {
        // Stops the drain task before closing the encoder it reads, then closes the muxer.
        stopProcess();
        stopEncoder();
        stopMuxer();
    }

    synchronized void release() {
        stop();
        executor.shutdownNow();
        try {
            // Waits at most one frame interval for the pool to end, e.g. 1000 / 25 = 40 ms at 25
            // fps.
            executor.awaitTermination(1000L / frameRate, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // 何もしない。
        }
    }

    /**
     * 必要なら古いエンコーダを閉じて新しい uploadFormat, inputFormat のエンコーダに変える。
     */
    private void applyAndStartEncoderIfNeeded(@NonNull MediaFormat inputFormat, @NonNull MediaFormat uploadFormat) throws IOException {
        // The upload format takes its width and height from the input format and is given the
        // flexible YUV 4:2:0 color format for the encoder's input.
        final MediaFormat nextUploadFormat = MediaUtils.copyVideoFormat(uploadFormat, inputFormat.getInteger(MediaFormat.KEY_WIDTH),
                inputFormat.getInteger(MediaFormat.KEY_HEIGHT));
        nextUploadFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);

        // 出力フォーマットが変わるなら Muxer を止める。
        if (!MediaUtils.equals(nextUploadFormat, this.uploadFormat)) {
            stopMuxer();
        } else if (encoder != null && MediaUtils.equals(inputFormat, this.inputFormat)) {
            return;
        }

        stopEncoder();

        this.inputFormat = inputFormat;
        this.uploadFormat = nextUploadFormat;
        this.frameRate = MediaUtils.getFrameRate(inputFormat, 1);

        final String encoderName = MediaUtils.findCodecName(this.uploadFormat, true);
        encoder = MediaCodec.createByCodecName(encoderName);
        Log.i(TAG, "Encoder is " + encoder.getName());
        encoder.configure(this.uploadFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        encoder.start();
        // Input frame timestamps in sendBuffer are measured from this moment.
        encodeStartedDate = System.currentTimeMillis();
        Log.v(TAG, "Encoder started");
    }

    /**
     * エンコーダを閉じる。
     */
    private void stopEncoder() {
        final MediaCodec closed = this.encoder;
        if (closed != null) {
            // The field is cleared before stopping, so a drain task that fails afterwards sees
            // null and reports no error.
            this.encoder = null;
            closed.stop();
            closed.release();
            Log.v(TAG, "Encoder stopped");
        }
        encodeStartedDate = 0;
    }

    /**
     * 必要なら古いアップロード先をやめて新しいアップロード先に変更。
     *
     * @param url アップロード先。
     */
    private void applyAndStartMuxerIfNeeded(@NonNull Uri url) {
        // The same URL with an open muxer keeps it; otherwise the old muxer is stopped and the new
        // URL is stored to be opened later.
        if (muxer != null && url.equals(this.url)) {
            return;
        }
        stopMuxer(); // ここも Muxer を作ってないときには呼ばれる。
        this.url = url;
    }

    /**
     * アップロード先を開く。
     */
    private void startMuxer() {
        final Uri url = this.url;
        this.muxer = new SrsFlvMuxer(new ConnectCheckerRtmp() {

            @Override
            public void onConnectionSuccessRtmp() {
                Log.i(TAG, "Connection to " + url + " was established");
            }

            @Override
            public void onConnectionFailedRtmp(String reason) {
                final String message = "Connecting to " + url + " failed: " + reason;
                Log.e(TAG, message);
                // A failed connection is also reported to onError as an RtmpException.
                onError.accept(new RtmpException(message));
            }

            @Override
            public void onDisconnectRtmp() {
                Log.i(TAG, "Connection to " + url + " was closed");
            }

            @Override
            public void onAuthErrorRtmp() {
            }

            @Override
            public void onAuthSuccessRtmp() {
            }

        });
        muxer.start(url.toString());
        // sendStartedDate is both the uploading flag and the zero point for direct-path
        // timestamps.
        sendStartedDate = System.currentTimeMillis();
        Log.v(TAG, "RTMP muxer started");
    }

    /**
     * アップロード先を閉じる。
     */
    private void stopMuxer() {
        if (muxer != null) {
            muxer.stop();
            this.muxer = null;
            Log.v(TAG, "Muxer stopped");
        }
        sendStartedDate = 0;
    }

    private void startProcessIfNeeded() {
        // At most one drain task is started; it clears process itself when it ends without being
        // interrupted.
        if (process != null) {
            return;
        }
        this.process = executor.submit(this::pipeVideoFromEncoderToMuxer);
    }

    /**
     * エンコーダからアップロード先にデータをパイプする。
     */
    private void pipeVideoFromEncoderToMuxer() {
        try {
            final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (boolean keep = true; keep && !Thread.currentThread().isInterrupted(); ) {
                // Waits up to one frame interval in microseconds, e.g. 1000000 / 30 = 33333 at 30
                // fps.
                final int index = encoder.dequeueOutputBuffer(info, 1000_000 / frameRate);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    Log.i(TAG, "Encoding from " + encoder.getInputFormat() + " to " + encoder.getOutputFormat() + " started");
                    continue;
                }
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    continue;
                }
                if (index < 0) {
                    Log.v(TAG, "No data was encoded: " + index);
                    continue;
                }
                // The loop ends after the buffer flagged end-of-stream has been handled.
                keep = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;

                try {
                    final ByteBuffer buffer = encoder.getOutputBuffer(index);
                    if (buffer == null) {
                        Log.w(TAG, "Encoded data is not provided: " + index);
                        continue;
                    }
                    // Opening here, on the first encoded frame, lets the stream start at real
                    // data. Under the lock, as the synchronized calls open and stop the muxer.
                    synchronized (this) {
                        // A task that stop cancelled (and interrupted) opens no muxer again.
                        if (!Thread.currentThread().isInterrupted()) {
                            if (muxer == null) {
                                startMuxer(); // まだ開いていなければここで開く。
                            }
                            muxer.sendVideo(buffer, info);
                        }
                    }
                } finally {
                    // The output buffer goes back to the encoder even when sending throws.
                    encoder.releaseOutputBuffer(index, false);
                }
            }

        } catch (Exception e) {
            // Errors are reported only while still running; when stop cancelled this task or
            // cleared process or encoder the exception is taken as shutdown.
            if (process != null && encoder != null && !Thread.currentThread().isInterrupted()) {
                onError.accept(e);
            }
        }
        synchronized (this) {
            // A task that stop cancelled (and interrupted) leaves process alone: it may already be
            // the next start's task.
            if (!Thread.currentThread().isInterrupted()) {
                this.process = null;
            }
        }
        Log.i(TAG, "Encoding finished");
    }

    /**
     * アップロードプロセスを終了する。
     */
    private void stopProcess() {
        Utils.wrappedCancel(process);
        // Cleared at once, so a later start can submit a new task while the cancelled one is still
        // finishing.
        this.process = null;
    }

    /**
     * 指定のフレームをエンコーダに入力する。
     *
     * @param buffer 入力するフレーム。
     * @param info   buffer の情報。
     */
    synchronized void sendBuffer(@NonNull ByteBuffer buffer, @NonNull MediaCodec.BufferInfo info) {
        if (encoder == null) {
            return;
        }

        // A timeout of 0 never blocks: when no input buffer is free, the frame is dropped.
        final int index = encoder.dequeueInputBuffer(0);
        if (index < 0) {
            Log.v(TAG, "Encoder is busy: " + index);
            return;
        }
        final ByteBuffer encoderInput = encoder.getInputBuffer(index);
        if (encoderInput == null) {
            Log.w(TAG, "Encoder input buffer is not provided: " + index);
            return;
        }

        encoderInput.put(buffer);
        // The timestamp is microseconds since the encoder started, e.g. 2.5 s later gives 2500000.
        encoder.queueInputBuffer(index, 0, info.size, 1000L * (System.currentTimeMillis() - encodeStartedDate), info.flags);
    }

    /**
     * アップロードの開始時点からの経過時間を返す。
     *
     * @return 経過時間。ミリ秒単位。アップロードしていない場合は 0 を返す。
     */
    long getUptime() {
        final long started = this.sendStartedDate;
        // A zero or negative start time means not uploading and gives 0.
        return (started <= 0) ? 0 : (System.currentTimeMillis() - started);
    }

    /**
     * アップロード中か否か。
     *
     * @return 送信されていれば true, 送信されていなければ false。
     */
    boolean isUploading() {
        return this.sendStartedDate > 0;
    }

    /**
     * 生のバイトストリームから直接フレームをアップロード。
     * <p>
     * SPS, PPS で始まる場合はそれらを設定データとして残りと分けて送る。
     *
     * @param stream アップロードするフレーム。
     * @param length stream の有効なバイト数。
     */
    synchronized boolean sendVideo(@NonNull byte[] stream, int length) {
        // On the first call this opens the muxer, which also starts the clock for direct-path
        // timestamps.
        if (muxer == null) {
            startMuxer(); // まだ開いていなければ開く。
        }

        // The stream must hold at least five bytes, beginning with a four-byte start code.
        final int nalType = stream[4] & 0x1F; // 4 バイトのスタートコードの直後が NAL ヘッダ。

        final boolean config = isConfigNal[nalType];
        final boolean key = isKeyNal[nalType];

        // 冒頭のデータ。
        final int accessUnitStart = 0;

        // SPS, PPS で始まるなら、その後の最初の SPS, PPS 以外の NAL ユニットの手前で分けて送る。
        if (config) {
            // 連続する 0 の個数。
            int zeroCount = 0;
            // Starts after the first header at index 4 and stops one byte short of the end, so
            // stream[i + 1] is always a byte inside the stream.
            for (int i = 5; i < length - 1; ++i) {
                switch (stream[i]) {
                    case 0:
                        ++zeroCount;
                        break;
                    case 1:
                        if (zeroCount >= AccessUnitParser.SEPARATOR_ZERO_LENGTH) {
                            final int nextNalType = stream[i + 1] & 0x1F;
                            // 次が SPS, PPS でなければそこで分ける。
                            if (!isConfigNal[nextNalType]) {
                                // Example: zeros at 20 to 22 and the 1 at 23 give an end of 20, so
                                // the config part is bytes 0 to 19 and the rest begins with its
                                // own start code.
                                final int accessUnitEnd = i - AccessUnitParser.SEPARATOR_ZERO_LENGTH; // i はさっき見た 1 だから Zero の数だけ前に戻る。
                                final boolean nextKey = isKeyNal[nextNalType];
                                // 設定データと残りを別々に送る。
                                return sendVideo(stream, accessUnitStart, accessUnitEnd, MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                                        && sendVideo(stream, accessUnitEnd, length - accessUnitEnd, nextKey ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                            }
                        }
                    // A 1 that does not cause a split, or that follows too few zeros, falls
                    // through and resets the count like any other byte.
                    default:
                        zeroCount = 0;
                        break;
                }
            }
            // 全て設定データだった。
            return sendVideo(stream, accessUnitStart, length, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        }
        // SPS, PPS で始まらないならそのまま送信。
        return sendVideo(stream, accessUnitStart, length, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    /**
     * 生のバイトストリームから直接 NAL ユニットを取り出して送信。Encoder を通さないので直接送れる。
     *
     * @param stream    アップロードするフレーム。
     * @param start     stream に含まれる NAL ユニットの開始位置。
     * @param length    NAL ユニットの長さ。
     * @param infoFlags MediaCodec.BufferInfo.flags 用フラグ。KEY_FRAME, CODEC_CONFIG を設定するのが主な用途。
     */
    private boolean sendVideo(@NonNull byte[] stream, int start, int length, int infoFlags) {
        // Reuses tempBuffer and tempInfo; the only caller holds the instance lock, so two sends
        // never overlap. More than 1 MiB of data makes put throw BufferOverflowException.
        tempBuffer.clear();
        tempBuffer.put(stream, start, length);
        tempBuffer.flip();

        tempInfo.size = length;
        // Microseconds since the muxer was opened.
        tempInfo.presentationTimeUs = (System.currentTimeMillis() - sendStartedDate) * 1000;
        tempInfo.flags = infoFlags;

        muxer.sendVideo(tempBuffer, tempInfo);
        // Always true, so the && in the calling sendVideo sends both parts.
        return true;
    }

}
