// Stand-in for the drone SDK: the gimbal's attitude in degrees.
package dji.common.gimbal;

/**
 * ジンバルの姿勢 [度]。
 */
public class Attitude {

    private final float pitch;
    private final float roll;
    private final float yaw;

    public Attitude(float pitch, float roll, float yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getRoll() {
        return this.roll;
    }

    public float getYaw() {
        return this.yaw;
    }
}
