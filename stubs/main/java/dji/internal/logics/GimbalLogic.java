// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * ジンバルの状態の判定。
 */
public final class GimbalLogic {

    private GimbalLogic() {
    }

    /**
     * ジンバルの状態のイベント。
     */
    public static final class GimbalEvent extends LogicEvent {
        public GimbalEvent(Message message) {
            super(message);
        }
    }
}
