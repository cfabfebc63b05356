// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * コンパスの状態の判定。
 */
public final class CompassLogic {

    private CompassLogic() {
    }

    /**
     * コンパスの状態のイベント。
     */
    public static final class CompassEvent extends LogicEvent {
        public CompassEvent(Message message) {
            super(message);
        }
    }
}
