package dji.ux.util;

/**
 * The gimbal's state that the controls share.
 */
public final class GimbalUtils {

    /**
     * Volatile, so a value set on one thread is seen by readers on others. It is false, unlocked,
     * until set.
     */
    private static volatile boolean yawLocked;

    private GimbalUtils() {
    }

    /**
     * Whether the gimbal's yaw is locked, so that controls must not turn it.
     */
    public static boolean isYawLocked() {
        return yawLocked;
    }

    public static void setYawLocked(boolean locked) {
        yawLocked = locked;
    }
}
