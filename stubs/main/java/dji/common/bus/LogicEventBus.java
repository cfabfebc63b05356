// Stand-in for the drone SDK: the bus on which the SDK's status logics post their events.
package dji.common.bus;

/**
 * 状態判定ロジックのイベントバス。
 */
public final class LogicEventBus extends SubjectBus {

    private static final LogicEventBus INSTANCE = new LogicEventBus();

    private LogicEventBus() {
    }

    public static LogicEventBus getInstance() {
        return INSTANCE;
    }
}
