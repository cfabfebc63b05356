// Stand-in for the drone SDK: keys of the remote controller's values and actions.
package dji.keysdk;

/**
 * 送信機のキー。
 */
public class RemoteControllerKey extends DJIKey {

    public static final String AIRCRAFT_MAPPING_STYLE = "AIRCRAFT_MAPPING_STYLE";
    public static final String CHARGE_REMAINING = "CHARGE_REMAINING";
    public static final String CUSTOM_BUTTON_1 = "CUSTOM_BUTTON_1";
    public static final String CUSTOM_BUTTON_2 = "CUSTOM_BUTTON_2";
    public static final String CUSTOM_BUTTON_TAGS = "CUSTOM_BUTTON_TAGS";

    private RemoteControllerKey(String paramKey) {
        super(paramKey);
    }

    public static RemoteControllerKey create(String paramKey) {
        return new RemoteControllerKey(paramKey);
    }
}
