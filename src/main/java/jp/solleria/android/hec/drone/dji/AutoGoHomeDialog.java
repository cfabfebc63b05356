/*
 * Low-battery return-home notice built on AutoActionDialog. It watches the going-home key, so it
 * closes when the return ends. The positive button asks the drone to stop returning, and the
 * negative button only lets the dialog close, so the return continues.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import dji.keysdk.DJIKey;

import jp.solleria.android.function.Functions;

/**
 * 自動帰還中に表示する通知ダイアログ
 *
 */
public class AutoGoHomeDialog extends AutoActionDialog {

    static AutoGoHomeDialog newInstance() {
        return new AutoGoHomeDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_go_home_due_to_low_battery)
                .setPositiveButton(R.string.cancel_go_home, (dialog, which) -> DroneOperations.stopGoHome())
                .setNegativeButton(R.string.continue_go_home, (dialog, which) -> Functions.nop())
                .create();
    }

    @NonNull
    @Override
    DJIKey getKey() {
        return DjiKeys.IS_GOING_HOME;
    }
}
