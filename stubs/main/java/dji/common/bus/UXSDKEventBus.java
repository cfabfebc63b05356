// Stand-in for the drone SDK: the bus on which the UI widgets post and receive their events.
package dji.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * UI 部品のイベントバス。登録した型のイベントだけを受け取る。
 */
public final class UXSDKEventBus {

    private static final UXSDKEventBus INSTANCE = new UXSDKEventBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    private UXSDKEventBus() {
    }

    public static UXSDKEventBus getInstance() {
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
