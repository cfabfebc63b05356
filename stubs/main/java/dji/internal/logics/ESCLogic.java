// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * ESC の状態の判定。
 */
public final class ESCLogic {

    private ESCLogic() {
    }

    /**
     * ESC の状態のイベント。
     */
    public static final class ESCEvent extends LogicEvent {
        public ESCEvent(Message message) {
            super(message);
        }
    }
}
