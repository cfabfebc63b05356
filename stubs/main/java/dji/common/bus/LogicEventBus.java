// Stand-in for the drone SDK: the bus on which the SDK's status logics post their events.
package dji.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 状態判定ロジックのイベントバス。登録した型のイベントだけを受け取る。
 */
public final class LogicEventBus {

    private static final LogicEventBus INSTANCE = new LogicEventBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private LogicEventBus() {
    }

    public static LogicEventBus getInstance() {
        return INSTANCE;
    }

    /**
     * The events of the given type posted from now on.
     */
    public <T> Observable<T> register(Class<T> type) {
        return this.bus.ofType(type);
    }

    public void post(Object event) {
        this.bus.onNext(event);
    }
}
