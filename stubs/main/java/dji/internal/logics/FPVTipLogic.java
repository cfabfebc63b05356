// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * 全体の状態の判定。
 */
public final class FPVTipLogic {

    private FPVTipLogic() {
    }

    /**
     * 全体の状態のイベント。
     */
    public static final class FPVTipEvent extends LogicEvent {
        public FPVTipEvent(Message message) {
            super(message);
        }
    }
}
