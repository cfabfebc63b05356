// Stand-in for the drone SDK: the result of registration.
package dji.common.error;

/**
 * SDK 登録の結果。
 */
public class DJISDKError extends DJIError {

    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded");

    private DJISDKError(String description) {
        super(description);
    }
}
