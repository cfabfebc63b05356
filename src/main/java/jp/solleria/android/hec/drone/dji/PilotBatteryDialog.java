/*
 * Monitoring dialog for the remote controller battery. It gives SimpleMonitoringDialog one item
 * that reads the CHARGE_REMAINING key as a ChargeRemaining and shows it as text.
 */
package jp.solleria.android.hec.drone.dji;

import android.support.annotation.NonNull;

import dji.common.remotecontroller.ChargeRemaining;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * パイロットのバッテリ画面
 */
public class PilotBatteryDialog extends SimpleMonitoringDialog {

    @NonNull
    static PilotBatteryDialog newInstance() {
        return new PilotBatteryDialog();
    }

    @NonNull
    @Override
    List<Item> makeItems() {
        // The formatter shows percent and milliamp-hours together, with Locale.US for the digits.
        // For example, 75 percent and 3000 mAh become "75%, 3000mAh".
        return Collections.singletonList(
                new Item<>(
                        getString(R.string.controller_battery_remaining), DjiKeys.CHARGE_REMAINING, ChargeRemaining.class,
                        cr -> String.format(Locale.US, "%d%%, %dmAh", cr.getRemainingChargeInPercent(), cr.getRemainingChargeInmAh())));
    }

}
