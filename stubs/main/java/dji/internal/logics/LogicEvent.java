// Stand-in for the drone SDK: an event of a status logic, carrying its message.
package dji.internal.logics;

/**
 * 状態判定ロジックのイベント。
 */
public abstract class LogicEvent {

    private final Message message;

    protected LogicEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return this.message;
    }
}
