// Stand-in for the drone SDK: the aircraft, with its flight controller.
package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;

/**
 * 機体。
 */
public class Aircraft extends BaseProduct {

    private final FlightController flightController = new FlightController();

    public Aircraft(Model model) {
        super(model);
    }

    public FlightController getFlightController() {
        return this.flightController;
    }
}
