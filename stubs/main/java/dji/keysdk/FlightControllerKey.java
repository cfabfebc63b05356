// Stand-in for the drone SDK: keys of the flight controller's values and actions.
package dji.keysdk;

/**
 * フライトコントローラーのキー。
 */
public class FlightControllerKey extends DJIKey {

    public static final String AIRCRAFT_LOCATION_LATITUDE = "AIRCRAFT_LOCATION_LATITUDE";
    public static final String AIRCRAFT_LOCATION_LONGITUDE = "AIRCRAFT_LOCATION_LONGITUDE";
    public static final String ALTITUDE = "ALTITUDE";
    public static final String ATTITUDE_PITCH = "ATTITUDE_PITCH";
    public static final String ATTITUDE_ROLL = "ATTITUDE_ROLL";
    public static final String ATTITUDE_YAW = "ATTITUDE_YAW";
    public static final String BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME = "BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME";
    public static final String BATTERY_THRESHOLD_BEHAVIOR = "BATTERY_THRESHOLD_BEHAVIOR";
    public static final String CANCEL_GO_HOME = "CANCEL_GO_HOME";
    public static final String CANCEL_LANDING = "CANCEL_LANDING";
    public static final String COLLISION_AVOIDANCE_ENABLED = "COLLISION_AVOIDANCE_ENABLED";
    public static final String FLIGHT_MODE_STRING = "FLIGHT_MODE_STRING";
    public static final String GO_HOME_HEIGHT_IN_METERS = "GO_HOME_HEIGHT_IN_METERS";
    public static final String HOME_LOCATION = "HOME_LOCATION";
    public static final String HOME_LOCATION_LATITUDE = "HOME_LOCATION_LATITUDE";
    public static final String HOME_LOCATION_LONGITUDE = "HOME_LOCATION_LONGITUDE";
    public static final String INTELLIGENT_FLIGHT_ASSISTANT_IS_USERAVOID_ENABLE = "INTELLIGENT_FLIGHT_ASSISTANT_IS_USERAVOID_ENABLE";
    public static final String IS_FLYING = "IS_FLYING";
    public static final String IS_GOING_HOME = "IS_GOING_HOME";
    public static final String IS_LANDING = "IS_LANDING";
    public static final String IS_VISION_POSITIONING_SENSOR_BEING_USED = "IS_VISION_POSITIONING_SENSOR_BEING_USED";
    public static final String LOW_BATTERY_WARNING_THRESHOLD = "LOW_BATTERY_WARNING_THRESHOLD";
    public static final String MAX_FLIGHT_HEIGHT = "MAX_FLIGHT_HEIGHT";
    public static final String RTK_ENABLED = "RTK_ENABLED";
    public static final String RTK_IS_CONNECTED = "RTK_IS_CONNECTED";
    public static final String RTK_STATE = "RTK_STATE";
    public static final String SERIOUS_LOW_BATTERY_WARNING_THRESHOLD = "SERIOUS_LOW_BATTERY_WARNING_THRESHOLD";
    public static final String START_COMPASS_CALIBRATION = "START_COMPASS_CALIBRATION";
    public static final String START_GO_HOME = "START_GO_HOME";
    public static final String START_LANDING = "START_LANDING";
    public static final String VISION_ASSISTED_POSITIONING_ENABLED = "VISION_ASSISTED_POSITIONING_ENABLED";

    private FlightControllerKey(String paramKey) {
        super(paramKey);
    }

    public static FlightControllerKey create(String paramKey) {
        return new FlightControllerKey(paramKey);
    }

    /**
     * A key of the flight assistant, kept apart from the flight controller's own keys.
     */
    public static FlightControllerKey createFlightAssistantKey(String paramKey) {
        return new FlightControllerKey("FlightAssistant." + paramKey);
    }
}
