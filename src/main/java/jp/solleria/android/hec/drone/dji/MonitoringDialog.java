/*
 * Base dialog that watches a subclass-defined set of DJI keys for as long as its view exists.
 * onCreateView is final: the subclass builds the view in onCreateViewCore, then makeListeners
 * supplies key and listener pairs. These are all subscribed and every current value is read, and
 * onDestroyView unsubscribes them.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dji.keysdk.DJIKey;

import java.util.List;

import jp.solleria.android.hec.BaseDialog;

/**
 * モニタリングするダイアログ。付属コンポーネントのモニタリングが自動でやられる。
 */
abstract class MonitoringDialog extends BaseDialog {

    private List<Pair<DJIKey, ValueListener>> listeners;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is built before makeListeners is called, so listeners can refer to views
        // created here.
        final View view = onCreateViewCore(inflater, container, savedInstanceState);
        this.listeners = makeListeners();
        startMonitoring();
        return view;
    }

    /**
     * onCreateView でビューを作るだけ。標準のやり方。
     *
     * @param inflater           ビュー変換器
     * @param container          コンテナ
     * @param savedInstanceState 保存されたインスタンス
     * @return ビュー
     */
    @Nullable
    View onCreateViewCore(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without an override the dialog has no view of its own.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopMonitoring();
    }

    private void startMonitoring() {
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.addListener(listener.first, listener.second);
        }
        // Current values are read after subscribing, so each listener receives the initial value
        // as well as later changes.
        refreshValues();
    }

    private void stopMonitoring() {
        for (Pair<DJIKey, ValueListener> listener : listeners) {
            DjiWrappers.removeListener(listener.second);
        }
    }

    /**
     * すべての設定値をもう一度取得する
     */
    void refreshValues() {
        // Subclasses can call this to read all watched keys again; the results arrive through the
        // same listeners.
        for (Pair<DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
        }
    }

    /**
     * モニタリングするリスナーの一覧を作る
     *
     * @return リスナー一覧
     */
    @NonNull
    abstract List<Pair<DJIKey, ValueListener>> makeListeners();
}
