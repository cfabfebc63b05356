// Stand-in for the drone SDK: keys of the gimbal's values and actions.
package dji.keysdk;

/**
 * ジンバルのキー。
 */
public class GimbalKey extends DJIKey {

    public static final String ATTITUDE_IN_DEGREES = "ATTITUDE_IN_DEGREES";
    public static final String PITCH_RANGE_EXTENSION_ENABLED = "PITCH_RANGE_EXTENSION_ENABLED";
    public static final String ROTATE = "ROTATE";

    private GimbalKey(String paramKey) {
        super(paramKey);
    }

    public static GimbalKey create(String paramKey) {
        return new GimbalKey(paramKey);
    }
}
