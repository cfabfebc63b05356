// Stand-in for the drone SDK: what both of its event buses do.
package dji.common.bus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * イベントバス。登録した型のイベントだけを受け取る。
 */
abstract class SubjectBus {

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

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
