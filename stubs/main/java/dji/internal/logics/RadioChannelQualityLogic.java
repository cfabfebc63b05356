// Stand-in for the drone SDK: the logic judging one status; only its event is used.
package dji.internal.logics;

/**
 * 電波の品質の判定。
 */
public final class RadioChannelQualityLogic {

    private RadioChannelQualityLogic() {
    }

    /**
     * 電波の品質のイベント。
     */
    public static final class RadioChannelQualityEvent extends LogicEvent {
        public RadioChannelQualityEvent(Message message) {
            super(message);
        }
    }
}
