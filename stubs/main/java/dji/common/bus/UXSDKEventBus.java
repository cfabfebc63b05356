// Stand-in for the drone SDK: the bus on which the UI widgets post and receive their events.
package dji.common.bus;

/**
 * UI 部品のイベントバス。
 */
public final class UXSDKEventBus extends SubjectBus {

    private static final UXSDKEventBus INSTANCE = new UXSDKEventBus();

    private UXSDKEventBus() {
    }

    public static UXSDKEventBus getInstance() {
        return INSTANCE;
    }
}
