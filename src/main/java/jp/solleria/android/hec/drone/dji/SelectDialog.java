/*
 * Base dialog that lets the user pick one camera setting from the values the drone allows. When
 * the view is created, it reads the allowed range from getRangeKey, filters it with exclude, and
 * wraps each value with its label. It then fills a single-choice list and reads the current value
 * from getKey so that the matching row is checked. When the user picks a row, the value goes back
 * through convert and is written to getKey. S is the type shown in the list and T is the type
 * stored on the device, and reverse and convert map between them.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import dji.keysdk.DJIKey;

import java.util.ArrayList;
import java.util.List;

import jp.solleria.android.hec.BaseDialog;
import jp.solleria.android.hec.Selections;
import jp.solleria.android.logger.simple.Log;

/**
 * 値を選択するダイアログ
 *
 * @param <T> DJI への送信値の型
 * @param <S> 表示する値の型
 */
abstract class SelectDialog<T, S extends Comparable<S>> extends BaseDialog {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_simple_select, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(this.getTitle());
        final View unsupportedView = view.findViewById(R.id.unsupported);
        // A new list is made each time the view is created, so range values from an earlier view
        // are not carried over.
        this.values = new ArrayList<>();
        this.list = view.findViewById(R.id.list);
        this.list.setOnItemClickListener((parent, v, position, id) -> onItemSelected(position));
        DjiWrappers
                .getValue(this.getRangeKey(),
                        ValueListener.make(this.getRangeType(), ranges -> requireActivity().runOnUiThread(() -> {
                            for (final S range : ranges) {
                                // Excluded values are skipped before they are wrapped, so list
                                // positions match the indexes in values.
                                if (this.exclude(range)) {
                                    continue;
                                }
                                this.values.add(new Selections.Wrapper<>(range, this.getLabel(range)));
                            }
                            this.list.setAdapter(SelectionUtils.makeListSingleChoiceAdapter(requireContext(), this.values));
                            // The current value is read only after the adapter is set, so there
                            // are rows to check when it arrives.
                            showCurrentSelect();
                        }), e -> {
                            Log.w(TAG, "Getting value range failed: " + e);
                            // If the range cannot be read, the list stays empty and only the
                            // unsupported notice is shown.
                            unsupportedView.post(() -> unsupportedView.setVisibility(View.VISIBLE));
                        }));
        return view;
    }

    /**
     * タイトルを取得する。
     *
     * @return タイトル
     */
    @NonNull
    abstract String getTitle();

    @NonNull
    String getLabel(@NonNull final S value) {
        return value.toString();
    }

    /**
     * 特定の値を無効にする場合は true
     *
     * @param value 値
     * @return 無効にする場合は true
     */
    boolean exclude(@NonNull final S value) {
        // By default every value is excluded, so a subclass must override this for any row to
        // appear.
        return true;
    }

    @NonNull
    abstract DJIKey getKey();

    @NonNull
    abstract DJIKey getRangeKey();

    @NonNull
    abstract Class<T> getType();

    @NonNull
    abstract Class<S[]> getRangeType();

    @NonNull
    abstract S reverse(@NonNull T raw);

    @NonNull
    abstract T convert(@NonNull S value);

    private void showCurrentSelect() {
        DjiWrappers.getValue(this.getKey(),
                ValueListener.make(this.getType(), "Getting value",
                        raw -> requireActivity().runOnUiThread(() -> {
                            // The raw device value goes through reverse and is looked up as a
                            // wrapper built from the value alone. If the result is not in the
                            // list, no row is checked.
                            final int pos = this.values.indexOf(new Selections.Wrapper<>(this.reverse(raw)));
                            if (pos < 0) {
                                return;
                            }
                            this.list.setItemChecked(pos, true);
                            this.list.smoothScrollToPosition(pos);
                        })));
    }

    private void onItemSelected(final int position) {
        // position is a row index, and it is also the index in values, because rows were added in
        // the same order.
        final T selection = convert(this.values.get(position).getValue());
        // Writing the value does not re-read the current value afterwards. The checked row only
        // reflects what the user tapped.
        DjiWrappers.setValue(this.getKey(), selection, OperationCallback.make("Setting value " + selection));
    }

    @SuppressWarnings("unused")
    private static final String TAG = SelectDialog.class.getName();

    private List<Selections.Wrapper<S>> values;
    private ListView list;

}
