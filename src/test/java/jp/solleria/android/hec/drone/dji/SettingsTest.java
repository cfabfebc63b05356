package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dji.keysdk.KeyManager;
import dji.ux.WidgetHost;

/**
 * A7: the settings dialog opened from the start screen's menu; each page saves its changes, the
 * drone page writes to the aircraft, and the start screen follows the saved settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void eachPageSavesAndTheStartScreenFollows() {
        final Context app = Host.prepare();
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertFalse(debugShown(start));
        View dialog = openSettings(start);

        // Communication page: communication off.
        ((CompoundButton) dialog.findViewById(R.id.communication)).performClick();
        // Drone page: return home on low battery, a new max altitude for the aircraft.
        page(dialog, 1);
        dialog.findViewById(R.id.low_battery_go_home).performClick();
        // The choices run from 20 m in steps of one, so position 130 is 150 m.
        select(dialog.findViewById(R.id.max_altitude), 150 - 20);
        // Misc page: debug needs the detail switch first; a server domain is typed and kept.
        page(dialog, 2);
        final View debug = dialog.findViewById(R.id.debug);
        // Debug stays disabled until the detail switch is on.
        assertFalse(debug.isEnabled());
        dialog.findViewById(R.id.detail).performClick();
        assertTrue(debug.isEnabled());
        debug.performClick();
        ((EditText) dialog.findViewById(R.id.server_domain)).setText("hec.example");
        dialog.findViewById(R.id.close).performClick();
        // Closing saves the changes. Settling runs past the monitors' quiet time, so the writes
        // are done before the checks below.
        settle();

        final Setting setting = Setting.load(app);
        assertFalse(setting.isCommunication());
        assertEquals(Setting.BatteryAction.goHome, setting.getLowBatteryAction());
        assertTrue(setting.isDebug());
        assertEquals("hec.example", setting.getServerDomain());
        // The new altitude reached the aircraft through its key, not only the phone's settings.
        assertEquals(150, WidgetHost.value(DjiKeys.MAX_FLIGHT_HEIGHT));
        // The start screen re-applies them: debug enables Start and USB, the domain shows linked.
        assertTrue(debugShown(start));
        assertEquals(View.VISIBLE, start.findViewById(R.id.linked).getVisibility());
        assertTrue(Host.texts(start.findViewById(R.id.linked)).contains("hec.example"));

        // Initialize clears the settings and writes debug back as its default.
        dialog = openSettings(start);
        dialog.findViewById(R.id.initialize).performClick();
        settle();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(preferences.contains("debug"));
        // Debug must be stored, not just absent. The default of true in the read makes a missing
        // key fail as well.
        assertFalse(preferences.getBoolean("debug", true));
        assertFalse(debugShown(start));
        assertEquals(View.VISIBLE, start.findViewById(R.id.not_linked).getVisibility());
    }

    @Test
    public void valuesOutsideTheChoicesAndEmptyFields() {
        final Context app = Host.prepare();
        // The aircraft reports a max altitude above 500 m and a 30% threshold; the phone holds a
        // retry interval that is not among the choices and a linked server.
        KeyManager.getInstance().setValue(DjiKeys.MAX_FLIGHT_HEIGHT, 1000, null);
        KeyManager.getInstance().setValue(DjiKeys.LOW_BATTERY_WARNING_THRESHOLD, 30, null);
        Setting.saveMisc(app, true, 12_345L, 30_000L, 30_000L, 50F, false);
        // A stored server domain is what makes the start screen show as linked.
        Setting.saveLink(app, "drone", "hec.example", "", "", "", "");
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        assertEquals(View.VISIBLE, start.findViewById(R.id.linked).getVisibility());
        final View dialog = openSettings(start);

        page(dialog, 1);
        // Out of range: the first choice is shown and nothing is sent back to the aircraft.
        assertEquals("20 m", label(dialog.findViewById(R.id.max_altitude)));
        assertEquals("30%", label(dialog.findViewById(R.id.low_battery_threshold)));
        // Showing the first choice did not write 20 m back, so the aircraft still holds 1000.
        assertEquals(1000, WidgetHost.value(DjiKeys.MAX_FLIGHT_HEIGHT));
        page(dialog, 2);
        // Not among the choices: the default is shown, and saved with the next change.
        assertEquals("30 s", label(dialog.findViewById(R.id.retry_interval)));
        // An emptied server domain is saved empty: the start screen is no longer linked.
        ((EditText) dialog.findViewById(R.id.server_domain)).setText("");
        dialog.findViewById(R.id.close).performClick();
        settle();
        // The retry interval was never touched, but the default 30 s shown in the dialog was saved
        // on close.
        assertEquals(30_000L, Setting.load(app).getRetryInterval());
        assertEquals("", Setting.load(app).getServerDomain());
        assertEquals(View.VISIBLE, start.findViewById(R.id.not_linked).getVisibility());
    }

    @Test
    public void aStoredValueOfTheWrongTypeClearsTheSettings() {
        final Context app = Host.prepare();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("debug", "yes").putString("deviceName", "drone").commit();
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        // The pilot is told by a toast that the settings were cleared.
        assertEquals(app.getString(R.string.message_clear_setting), ShadowToast.getTextOfLatestToast());
        assertFalse(Setting.load(app).isDebug());
        assertEquals("", Setting.load(app).getDeviceName());
        assertFalse(debugShown(start));
    }

    @Test
    public void opensOnTheGivenPage() {
        Host.prepare();
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        final SettingDialog dialog = SettingDialog.newInstance(SettingDialog.Page.misc);
        dialog.show(start.getSupportFragmentManager(), "dialog");
        settle();
        final View view = dialog.getDialog().getWindow().getDecorView();
        // Tab index 2 is the misc page, the same index page(dialog, 2) taps above.
        assertEquals(2, ((TabLayout) view.findViewById(R.id.tab_panel)).getSelectedTabPosition());
        // isShown, not just finding the view, proves the misc page is the one on screen.
        assertTrue(view.findViewById(R.id.debug).isShown());
    }

    /** Start and USB are both enabled only in debug mode, whatever the aircraft's state. */
    private static boolean debugShown(StartActivity start) {
        return start.findViewById(R.id.start).isEnabled() && start.findViewById(R.id.usb).isEnabled();
    }

    /** The pilot choosing the menu's setting item: the dialog's view. */
    private static View openSettings(StartActivity start) {
        start.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
        settle();
        // The setting item shows the dialog under the tag "dialog".
        final DialogFragment dialog = (DialogFragment) start.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog.getDialog().getWindow().getDecorView();
    }

    /** The pilot tapping a tab of the dialog. */
    private static void page(View dialog, int index) {
        ((TabLayout) dialog.findViewById(R.id.tab_panel)).getTabAt(index).select();
        settle();
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    private static String label(Spinner spinner) {
        return spinner.getSelectedItem().toString();
    }

    /** Lets the monitors' one-second quiet time pass as well. */
    private static void settle() {
        Host.settle();
        // Two seconds cover the one-second quiet time. Settling again runs whatever was posted
        // when it ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();
    }
}
