/*
 * Dialog that switches the live view between 1080p and 720p by turning the HD_LIVE_VIEW_ENABLED
 * flag on or off. It reads the flag to decide which options to list and which one to check. If the
 * flag cannot be read, it offers only 720p.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

/**
 * 画像解像度を選択するダイアログ
 */
public class SelectLiveResolutionDialog extends DialogFragment {

    @NonNull
    static SelectLiveResolutionDialog newInstance() {
        return new SelectLiveResolutionDialog();
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_simple_select, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.live_resolution);
        this.list = view.findViewById(R.id.list);
        this.list.setOnItemClickListener((parent, v, position, id) -> {
            // With the two-row list, row 0 (1080p) turns HD on and row 1 (720p) turns it off. With
            // the one-row list shown after a failed read, the only row turns HD off.
            final boolean enable = (parent.getChildCount() != 1) && (position != 1);
            DjiWrappers.setValue(DjiKeys.HD_LIVE_VIEW_ENABLED, enable,
                    OperationCallback.make((enable ? "Enabling" : "Disabling") + " HD live"));
        });
        initList();
        return view;
    }

    private void initList() {
        // If the read succeeds, both options are listed and the row matching the flag is checked:
        // 0 when HD is on, 1 when it is off.
        DjiWrappers.getValue(DjiKeys.HD_LIVE_VIEW_ENABLED, ValueListener.make(Boolean.class, hd -> requireActivity().runOnUiThread(() -> {
            setList(SelectLiveResolutionDialog.R1080P, SelectLiveResolutionDialog.R720P);
            this.list.setItemChecked(hd ? 0 : 1, true);
        }), e -> requireActivity().runOnUiThread(() -> {
            setList(SelectLiveResolutionDialog.R720P);
            this.list.setItemChecked(0, true);
        })));
    }

    /**
     * Each call replaces the whole adapter with the given labels, in the order they are passed.
     */
    public void setList(final String... list) {
        this.list.setAdapter(SelectionUtils.makeListSingleChoiceAdapter(requireContext(), Arrays.asList(list)));
    }

    private static final String R1080P = "1080p";
    private static final String R720P = "720p";
    private ListView list;

}
