// Stand-in for the drone SDK: the product's camera.
// Its histogram callback is handed on as a video feed's is: whoever drives a run calls it.
package dji.sdk.camera;

import dji.sdk.base.BaseComponent;

/**
 * カメラ。
 */
public class Camera extends BaseComponent {

    private volatile HistogramCallback histogramCallback;

    public HistogramCallback getHistogramCallback() {
        return this.histogramCallback;
    }

    /**
     * Sets the receiver of the live histogram; null stops it.
     */
    public void setHistogramCallback(HistogramCallback callback) {
        this.histogramCallback = callback;
    }

    /**
     * ライブビューのヒストグラムの受け取り手。
     */
    public interface HistogramCallback {
        void onUpdate(short[] histogram);
    }
}
