package jp.solleria.android.hec.drone.dji;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 容量制限つきリスト。
 *
 * @param <T> 要素の種類
 */
final class LimitedList<T> {

    // 期待する容量
    private final int limit;

    // リスト本体
    private final LinkedList<T> list;

    /**
     * 初期化する。
     *
     * @param limit 要素数の上限
     */
    LimitedList(int limit) {
        // Must be at least 1. With 0 or less, add would call removeFirst on an empty list.
        this.limit = limit;
        this.list = new LinkedList<>();
    }

    /**
     * リストの末尾に要素を追加する。
     *
     * @param t 追加要素
     */
    synchronized void add(T t) {
        // 空き容量を作る
        while (this.list.size() >= this.limit) {
            // Drops the oldest elements first, so the list keeps the newest `limit` items in
            // arrival order.
            this.list.removeFirst();
        }

        // 新たに要素を加える
        this.list.addLast(t);
    }

    /**
     * このリストが表す全要素を取得する。
     *
     * @return 先頭から末尾の順に並んだ全要素の複製
     */
    synchronized List<T> getAll() {
        // Returns a copy, so callers can iterate without holding the lock while add keeps changing
        // the list.
        return new ArrayList<>(this.list);
    }
}
