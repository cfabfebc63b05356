package dji.ux.util;

/**
 * Units in which the widgets show distances.
 */
public final class UnitUtils {

    private static final float FEET_PER_METER = 3.28084f;

    private UnitUtils() {
    }

    public static String getUnitString(UnitType type) {
        return type == UnitType.IMPERIAL ? "ft" : "m";
    }

    /**
     * The distance in meters, in the unit.
     */
    public static float convertDistance(float meters, UnitType type) {
        // For example, 10 m gives 32.8084 ft. Any type other than IMPERIAL, null included, stays
        // in meters.
        return type == UnitType.IMPERIAL ? meters * FEET_PER_METER : meters;
    }

    /**
     * Unit systems.
     */
    public enum UnitType {
        METRIC, IMPERIAL
    }
}
