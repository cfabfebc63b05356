// Stand-in for the drone SDK: a turn of the gimbal, the argument of the gimbal's ROTATE action.
package dji.common.gimbal;

/**
 * ジンバルの回転。向ける角度 [度]。
 */
public class Rotation {

    private final float pitch;

    public Rotation(float pitch) {
        this.pitch = pitch;
    }
}
