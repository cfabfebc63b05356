/*
 * Confirmation dialog asking whether to end the flight: the positive button finishes the hosting
 * activity, and the negative button does nothing beyond the dialog's own dismissal.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import jp.solleria.android.function.Functions;

/**
 * フライトを終了するか確認するダイアログ
 *
 */
public class CloseFlightDialog extends DialogFragment {

    static CloseFlightDialog newInstance() {
        return new CloseFlightDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity is evaluated when the button is clicked, so the dialog must still be
        // attached to an activity at that moment.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_close_flight)
                .setMessage(R.string.message_close_flight_detail)
                .setPositiveButton(R.string.close, (dialog, which) -> requireActivity().finish())
                .setNegativeButton(R.string.cancel, (dialog, which) -> Functions.nop())
                .create();
    }
}
