/*
 * Base for dialogs that stay open only while the drone carries out an automatic action. The
 * subclass names the SDK key to watch, and the dialog dismisses itself once that key reports false
 * or cannot be read. The dialog content itself comes from the subclass's onCreateDialog.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import dji.keysdk.DJIKey;

import jp.solleria.android.logger.simple.Log;

/**
 * 動作中表示抽象ダイアログ
 *
 */
abstract class AutoActionDialog extends DialogFragment {

    private static final String TAG = AutoActionDialog.class.getName();

    private ValueListener listener;

    @NonNull
    abstract DJIKey getKey();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The listener is registered on each view creation and removed in onDestroyView, so a view
        // lifetime holds one registration. A true value leaves the dialog open.
        listener = ValueListener.make(Boolean.class, b -> {
            if (!b) {
                dismiss();
            }
        }, e -> {
            Log.e(TAG, "Getting whether drone is doing action failed");
            dismiss();
        });
        DjiWrappers.addListener(getKey(), listener);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        DjiWrappers.removeListener(listener);
        super.onDestroyView();
    }
}
