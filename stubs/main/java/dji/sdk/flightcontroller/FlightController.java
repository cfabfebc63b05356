// Stand-in for the drone SDK: the aircraft's flight controller.
package dji.sdk.flightcontroller;

import dji.sdk.base.BaseComponent;

/**
 * フライトコントローラー。
 */
public class FlightController extends BaseComponent {

    private final FlightAssistant flightAssistant = new FlightAssistant();

    public FlightAssistant getFlightAssistant() {
        return this.flightAssistant;
    }
}
