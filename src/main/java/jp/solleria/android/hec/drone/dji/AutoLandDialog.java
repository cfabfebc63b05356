/*
 * Low-battery landing notice built on AutoActionDialog. It watches the landing key, so it closes
 * once landing stops. The positive button asks the drone to stop landing, and the negative button
 * only lets the dialog close, so the landing continues.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import dji.keysdk.DJIKey;

import jp.solleria.android.function.Functions;

/**
 * 自動着陸中に表示する通知ダイアログ
 *
 */
public class AutoLandDialog extends AutoActionDialog {

    static AutoLandDialog newInstance() {
        return new AutoLandDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.message_land_due_to_low_battery)
                .setPositiveButton(R.string.cancel_landing, (dialog, which) -> DroneOperations.stopLand())
                .setNegativeButton(R.string.continue_landing, (dialog, which) -> Functions.nop())
                .create();
    }

    @NonNull
    @Override
    DJIKey getKey() {
        return DjiKeys.IS_LANDING;
    }
}
