package dji.ux.workflow;

import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;

/**
 * Compass calibration.
 */
public final class CompassCalibratingWorkFlow {

    private CompassCalibratingWorkFlow() {
    }

    /**
     * Asks the flight controller to start calibrating its compass.
     *
     * @param callback told the result, or null
     */
    public static void startCalibration(ActionCallback callback) {
        // The key is created on each call. With a null callback, the outcome is not reported.
        KeyManager.getInstance().performAction(
                FlightControllerKey.create(FlightControllerKey.START_COMPASS_CALIBRATION), callback);
    }
}
