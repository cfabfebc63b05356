// Stand-in for the drone SDK: the video feeds from the aircraft's camera. A feed hands on what it
// is given: whoever drives a run takes a feed from getInstance() and calls the callback set on it.
package dji.sdk.camera;

/**
 * 映像の配送元。
 */
public final class VideoFeeder {

    private static final VideoFeeder INSTANCE = new VideoFeeder();

    private final VideoFeed primaryVideoFeed = new VideoFeed();
    private VideoFeed transcodedVideoFeed;
    private volatile float transcodingDataRate;
    private volatile boolean lensDistortionCalibrationNeeded;

    private VideoFeeder() {
    }

    public static VideoFeeder getInstance() {
        return INSTANCE;
    }

    /**
     * The raw H.264 stream from the camera.
     */
    public VideoFeed getPrimaryVideoFeed() {
        return this.primaryVideoFeed;
    }

    /**
     * The transcoded stream; a fresh feed after {@link #destroy()}.
     */
    public synchronized VideoFeed provideTranscodedVideoFeed() {
        if (this.transcodedVideoFeed == null) {
            this.transcodedVideoFeed = new VideoFeed();
        }
        return this.transcodedVideoFeed;
    }

    /**
     * Releases the transcoded feed.
     */
    public synchronized void destroy() {
        this.transcodedVideoFeed = null;
    }

    public void setTranscodingDataRate(float rate) {
        this.transcodingDataRate = rate;
    }

    public float getTranscodingDataRate() {
        return this.transcodingDataRate;
    }

    public boolean isLensDistortionCalibrationNeeded() {
        return this.lensDistortionCalibrationNeeded;
    }

    /**
     * Sets what {@link #isLensDistortionCalibrationNeeded()} answers (false at first), as the
     * camera in use would.
     */
    public void setLensDistortionCalibrationNeeded(boolean needed) {
        this.lensDistortionCalibrationNeeded = needed;
    }

    /**
     * 映像データの受け取り手。
     */
    public interface VideoDataCallback {
        void onReceive(byte[] data, int size);
    }

    /**
     * 映像の配送路。設定されたコールバックを持つ。
     */
    public static final class VideoFeed {

        private volatile VideoDataCallback callback;

        public VideoDataCallback getCallback() {
            return this.callback;
        }

        public void setCallback(VideoDataCallback callback) {
            this.callback = callback;
        }
    }
}
