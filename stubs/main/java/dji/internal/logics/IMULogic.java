// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * IMU の状態の判定。
 */
public final class IMULogic {

    private IMULogic() {
    }

    /**
     * IMU の状態のイベント。
     */
    public static final class IMUEvent extends LogicEvent {
        public IMUEvent(Message message) {
            super(message);
        }
    }
}
