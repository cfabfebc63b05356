// Stand-in for the drone SDK: the names of a gimbal's capabilities.
package dji.common.gimbal;

/**
 * ジンバルの機能の名前。
 */
public enum CapabilityKey {
    ADJUST_PITCH, ADJUST_YAW, ADJUST_ROLL
}
