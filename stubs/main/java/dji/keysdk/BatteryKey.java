// Stand-in for the drone SDK: keys of the battery's values and actions.
package dji.keysdk;

/**
 * 機体バッテリーのキー。
 */
public class BatteryKey extends DJIKey {

    public static final String CELL_VOLTAGES = "CELL_VOLTAGES";
    public static final String CHARGE_REMAINING_IN_PERCENT = "CHARGE_REMAINING_IN_PERCENT";
    public static final String CONNECTION_STATE = "CONNECTION_STATE";
    public static final String TEMPERATURE = "TEMPERATURE";
    public static final String VOLTAGE = "VOLTAGE";

    private BatteryKey(String paramKey) {
        super(paramKey);
    }

    public static BatteryKey create(String paramKey) {
        return new BatteryKey(paramKey);
    }
}
