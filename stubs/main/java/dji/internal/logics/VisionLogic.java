// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * ビジョンセンサーの状態の判定。
 */
public final class VisionLogic {

    private VisionLogic() {
    }

    /**
     * ビジョンセンサーの状態のイベント。
     */
    public static final class VisionEvent extends LogicEvent {
        public VisionEvent(Message message) {
            super(message);
        }
    }
}
