/*
 * Capped list with synchronized add and getAll: add drops entries from the front once full, and
 * getAll returns a snapshot.
 */
package jp.solleria.android.hec;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 上限付きリスト
 *
 */
public class LimitedList<T> {

    private final int limit;

    private final LinkedList<T> list;

    /**
     * @param limit 上限
     */
    public LimitedList(int limit) {
        this.limit = limit;
        this.list = new LinkedList<>();
    }

    /**
     * 要素を追加する。
     * 上限いっぱいだったら一番古いものを削除する。
     *
     * @param element 追加する要素
     */
    public synchronized void add(T element) {
        // With limit 256 and 256 entries, the oldest is removed before appending, so the size
        // stays 256.
        while (this.list.size() >= this.limit) {
            this.list.removeFirst();
        }
        this.list.addLast(element);
    }

    /**
     * 内部のリストの複製を返す。
     *
     * @return リスト
     */
    public synchronized List<T> getAll() {
        // The copy lets callers iterate while other threads keep adding.
        return new ArrayList<>(this.list);
    }

}
