// Stand-in for the drone SDK: the exposure the camera is using.
package dji.common.camera;

/**
 * カメラの実際の露出。
 */
public class ExposureSettings {

    private final int iso;

    public ExposureSettings(int iso) {
        this.iso = iso;
    }

    public int getISO() {
        return this.iso;
    }
}
