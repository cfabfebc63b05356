// Stand-in for the drone SDK: errors of the flight controller.
package dji.common.error;

/**
 * フライトコントローラーのエラー。
 */
public class DJIFlightControllerError extends DJIError {

    public static final DJIFlightControllerError RTK_CONNECTION_BROKEN =
            new DJIFlightControllerError("RTK connection is broken.");

    public DJIFlightControllerError(String description) {
        super(description);
    }
}
