/*
 * Builds a table of label and value rows from the items a subclass returns in makeItems, and gives
 * the MonitoringDialog base one pair of DJIKey and listener for each item. onCreateViewCore must
 * run before makeListeners, because the rows are added to the layoutValues table that it sets.
 * Each listener formats a received value with its item's formatter and posts the text to that
 * row's value view.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import dji.keysdk.DJIKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 単純なモニタリングダイアログ
 */
abstract class SimpleMonitoringDialog extends MonitoringDialog {

    /**
     * Null until onCreateViewCore inflates the layout; makeListeners adds one row here for each
     * item.
     */
    private TableLayout layoutValues;

    @Override
    @NonNull
    final List<Pair<DJIKey, ValueListener>> makeListeners() {
        final FragmentActivity context = getActivity();
        // Converts 8 dp to pixels for the gap between label and value; at density 2.0 it gives 16
        // px, cut down to an int.
        final int valueSpace = (int) (8 * getResources().getDisplayMetrics().density);
        final List<Pair<DJIKey, ValueListener>> listeners = new ArrayList<>();

        // UI/リスナー作成
        for (final Item<?> item : makeItems()) {
            final TableRow row = new TableRow(context);

            final TextView labelView = new TextView(context);
            labelView.setGravity(Gravity.END);
            labelView.setText(item.label);
            row.addView(labelView);

            final Space space = new Space(context);
            space.setLayoutParams(new TableRow.LayoutParams(valueSpace, 0));
            row.addView(space);

            final TextView valueView = new TextView(context);
            valueView.setGravity(Gravity.END);
            // The value view shows this placeholder until the listener gets its first value.
            valueView.setText(R.string.getting_unsupported);
            row.addView(valueView);

            layoutValues.addView(row);

            // Pairs are added in the order makeItems returns them, so listener order follows row
            // order.
            listeners.add(new Pair<>(item.key, makeValueListener(item, valueView)));
        }

        return listeners;
    }

    @NonNull
    private <T> ValueListener makeValueListener(@NonNull Item<T> item, @NonNull TextView textView) {
        // Posting to the view makes setText run on the UI thread, whatever thread delivers the
        // value. The item's type is passed to ValueListener.make together with the callback.
        return ValueListener.make(item.type, "Getting " + item.label, (value) -> textView.post(() -> textView.setText(item.formatter.format(value))));
    }

    @Override
    @Nullable
    View onCreateViewCore(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_simple_monitoring, container, false);
        layoutValues = view.findViewById(R.id.layout_values);
        return view;
    }

    /**
     * Subclasses list what to show; each item gives a label, the DJIKey to watch, the value type
     * and an optional formatter.
     */
    @NonNull
    abstract List<Item> makeItems();

    /**
     * フォーマッタ
     *
     * @param <T> 入力の型
     */
    interface Formatter<T> {

        /**
         * フォーマット
         *
         * @param value 変換対象
         * @return フォーマットされた文字列
         */
        @NonNull
        String format(@NonNull T value);
    }

    /**
     * モニタリングアイテム
     *
     * @param <T> 値の型
     */
    static class Item<T> {

        /**
         * コンストラクタ
         */
        Item(@NonNull String label, @NonNull DJIKey key, @NonNull Class<T> type, @Nullable Formatter<T> formatter) {
            this.label = label;
            this.key = key;
            this.type = type;
            // A null formatter is replaced with string concatenation, so for example an Integer 42
            // shows as "42".
            this.formatter = formatter != null ? formatter : (value) -> value + "";
        }

        final String label;
        final DJIKey key;
        final Class<T> type;
        final Formatter<T> formatter;
    }
}
