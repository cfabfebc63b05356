// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * バッテリーの状態の判定。
 */
public final class BatteryLogic {

    private BatteryLogic() {
    }

    /**
     * バッテリーの状態のイベント。
     */
    public static final class BatteryEvent extends LogicEvent {
        public BatteryEvent(Message message) {
            super(message);
        }
    }
}
