// Stand-in for the drone SDK: how a gimbal rotation's values are meant.
package dji.common.gimbal;

/**
 * 回転の指定方法 (角度か速度か)。
 */
public enum RotationMode {
    RELATIVE_ANGLE, ABSOLUTE_ANGLE, SPEED
}
