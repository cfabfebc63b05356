/*
 * Robolectric tests for the RTK panel, the pre-flight checklist and the sensor cleaning work flow.
 * Inputs are key values set through KeyManager, bus events and clicks. Keys the code under test
 * acts on are seen through listen(), which records each change into performed in order. Listeners
 * are detached after every test, and several tests put back the key values they changed so that
 * later tests start from the usual state.
 */
package dji.ux.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dji.common.bus.LogicEventBus;
import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions.SensorCleaningState;
import dji.common.error.DJIError;
import dji.common.flightcontroller.BatteryThresholdBehavior;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.model.LocationCoordinate2D;
import dji.internal.logics.CompassLogic;
import dji.internal.logics.Message;
import dji.keysdk.BatteryKey;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.keysdk.callback.KeyListener;
import dji.ux.R;
import dji.ux.WidgetHost;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.list.ItemAdapter;
import dji.ux.workflow.CameraSensorCleaningWorkFlow;

/**
 * Job U1, panels and work flows: the RTK panel, the pre-flight checklist (with excluded rows)
 * and its confirmed actions, the sensor cleaning dialog steps, on the SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest extends WidgetHost {

    /**
     * Keys whose listeners fired, in firing order, so index 0 is the first action taken and index
     * 1 the second.
     */
    private final List<DJIKey> performed = new ArrayList<>();
    /**
     * Each listener added by listen(), so removeListeners() can detach them all after the test.
     */
    private final List<KeyListener> listeners = new ArrayList<>();

    @After
    public void removeListeners() {
        for (KeyListener listener : listeners) {
            // Without this, listeners from earlier tests would keep adding to a performed list
            // that no test still reads.
            KeyManager.getInstance().removeListener(listener);
        }
    }

    @Test
    public void rtkPanelShowsTheStateSwitchesRtkAndRollsBackARefusedSwitch() {
        set(FlightControllerKey.create(FlightControllerKey.RTK_STATE), rtk(true));
        // The RTK state is set before the panel is added, so the panel shows it once attached.
        final RTKStatusPanel panel = add(new RTKStatusPanel(activity));
        final SwitchButton rtkSwitch = panel.findViewById(R.id.rtk_open_switch);
        // From rtk(true): 12 GPS satellites, latitude 22.5 printed with six decimals, and the
        // angle 12.345 rounded to two places as 12.35.
        assertEquals("12", text(panel, R.id.fpv_rtk_gps_num_antenna_m));
        assertEquals("22.500000", text(panel, R.id.fpv_rtk_pilot_lat));
        assertEquals("12.35", text(panel, R.id.fpv_rtk_antenna_angle));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rtk_content_ly).getVisibility());
        assertTrue(rtkSwitch.isChecked());

        // Unchecking writes false to RTK_ENABLED. The disabled state set next must bring up the
        // description layout.
        rtkSwitch.performClick();
        assertEquals(false, value(FlightControllerKey.create(FlightControllerKey.RTK_ENABLED)));
        set(FlightControllerKey.create(FlightControllerKey.RTK_STATE), rtk(false));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rtk_desc_ly).getVisibility());

        final DJIKey enabled = FlightControllerKey.create(FlightControllerKey.RTK_ENABLED);
        // The key is refused with an error only around this click, and the finally clears the
        // refusal even if the click throws. The switch must then stay unchecked, so the refused
        // attempt to turn RTK on is rolled back.
        KeyManager.getInstance().refuse(enabled, new DJIError("RTK busy"));
        try {
            rtkSwitch.performClick();
        } finally {
            KeyManager.getInstance().refuse(enabled, null);
        }
        assertFalse(rtkSwitch.isChecked());

        // The bus toggles the panel, also after it leaves the window and comes back.
        UXSDKEventBus.getInstance().post(new Events.RTKPanelControlEvent());
        idle();
        // The first event hides the visible panel.
        assertEquals(View.GONE, panel.getVisibility());
        // Detaching and re-adding checks that the panel still answers the bus after it comes back
        // to the window.
        root.removeView(panel);
        add(panel);
        UXSDKEventBus.getInstance().post(new Events.RTKPanelControlEvent());
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void checklistRunsSdFormatAndCompassCalibrationAfterConfirmation() {
        set(ProductKey.create(ProductKey.CONNECTION), true);
        // The product is connected before the panel is added. By default the panel is expected to
        // show 13 rows.
        final PreFlightCheckListPanel panel = add(new PreFlightCheckListPanel(activity));
        final RecyclerView list = panel.findViewById(R.id.list_panel_content);
        assertEquals(13, list.getAdapter().getItemCount());
        for (String key : new String[]{CameraKey.SDCARD_IS_INSERTED, CameraKey.SDCARD_IS_VERIFIED, CameraKey.SDCARD_IS_FORMATTED}) {
            set(CameraKey.create(key), true);
        }
        set(CameraKey.create(CameraKey.SDCARD_REMAINING_SPACE_IN_MB), 1024);
        idle();
        // Rows are found by title, not by position, so the test doesn't depend on row order.
        final int sd = row(list, R.string.sd_card_capacity);
        assertEquals(activity.getString(R.string.sd_card_remaining_space, 1024), rowText(list, sd, R.id.list_item_value));

        listen(CameraKey.create(CameraKey.FORMAT_SD_CARD));
        listen(FlightControllerKey.create(FlightControllerKey.START_COMPASS_CALIBRATION));
        // The action button opens an AlertDialog. Cancelling it must perform nothing, and only
        // confirming it performs the format.
        rowView(list, sd).findViewById(R.id.action_button).performClick();
        confirm(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(performed.isEmpty());
        rowView(list, sd).findViewById(R.id.action_button).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(CameraKey.create(CameraKey.FORMAT_SD_CARD), performed.get(0));

        // Confirming compass calibration performs its key as the second action and also hides the
        // panel.
        rowView(list, row(list, R.string.compass)).findViewById(R.id.action_button).performClick();
        confirm(AlertDialog.BUTTON_POSITIVE);
        assertEquals(FlightControllerKey.create(FlightControllerKey.START_COMPASS_CALIBRATION), performed.get(1));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void checklistLeavesOutExcludedRowsAndStillResetsTheOthersOnDisconnect() throws Exception {
        // Excluding two row names is expected to drop the count from 13 to 11, and row() finds
        // neither title.
        final AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.excludeItem, "flightMode|remainingStorageCapacity").build();
        set(ProductKey.create(ProductKey.CONNECTION), true);
        final PreFlightCheckListPanel panel = add(new PreFlightCheckListPanel(activity, attrs));
        final RecyclerView list = panel.findViewById(R.id.list_panel_content);
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals(-1, row(list, R.string.flight_mode));
        assertEquals(-1, row(list, R.string.sd_card_capacity));

        final int compass = row(list, R.string.compass);
        // The compass row must take the message text "Normal" from this event.
        LogicEventBus.getInstance().post(new CompassLogic.CompassEvent(new Message(Message.Type.GOOD, "Normal", null)));
        // Logic events reach the panel through the main looper.
        for (int i = 0; i < 500 && !"Normal".equals(rowText(list, compass, R.id.list_item_value)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("Normal", rowText(list, compass, R.id.list_item_value));

        set(CameraKey.create(CameraKey.SDCARD_IS_INSERTED), true);
        set(ProductKey.create(ProductKey.CONNECTION), false);
        set(ProductKey.create(ProductKey.HAS_REMOTE_CONTROLLER), false);
        // After the disconnect, the compass row must fall back to the unknown text in gray.
        // Excluding other rows must not stop this reset.
        idle();
        assertEquals(activity.getString(R.string.value_unknown), rowText(list, compass, R.id.list_item_value));
        assertEquals(Color.GRAY, ((TextView) rowView(list, compass).findViewById(R.id.list_item_value)).getCurrentTextColor());
        set(ProductKey.create(ProductKey.CONNECTION), true);
    }

    @Test
    public void checklistBatteryRowTakesTheWarningColourAtTheSamePercentage() {
        set(ProductKey.create(ProductKey.CONNECTION), true);
        set(FlightControllerKey.create(FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME), 20);
        set(FlightControllerKey.create(FlightControllerKey.BATTERY_THRESHOLD_BEHAVIOR), BatteryThresholdBehavior.FLY_NORMALLY);
        set(BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT), 50);
        final PreFlightCheckListPanel panel = add(new PreFlightCheckListPanel(activity));
        final RecyclerView list = panel.findViewById(R.id.list_panel_content);
        // With 50% charge, 20% needed to go home and the FLY_NORMALLY behaviour, the row shows
        // "50%" in green.
        final int battery = row(list, R.string.aircraft_battery);
        assertEquals("50%", rowText(list, battery, R.id.list_item_value));
        assertEquals(Color.GREEN, ((TextView) rowView(list, battery).findViewById(R.id.list_item_value)).getCurrentTextColor());

        set(FlightControllerKey.create(FlightControllerKey.BATTERY_THRESHOLD_BEHAVIOR), BatteryThresholdBehavior.LAND_IMMEDIATELY);
        // Only the behaviour changes, to LAND_IMMEDIATELY, while the percentage stays 50, and the
        // row must turn red.
        idle();
        assertEquals(activity.getResources().getColor(R.color.red),
                ((TextView) rowView(list, battery).findViewById(R.id.list_item_value)).getCurrentTextColor());
        set(FlightControllerKey.create(FlightControllerKey.BATTERY_THRESHOLD_BEHAVIOR), BatteryThresholdBehavior.FLY_NORMALLY);
    }

    @Test
    public void sensorCleaningRunsItsDialogSteps() {
        // The state is INITIATING before the flow is added, so the dialog comes up as soon as the
        // flow attaches.
        final DJIKey state = CameraKey.create(CameraKey.SENSOR_CLEANING_STATE);
        set(state, SensorCleaningState.INITIATING);
        add(new CameraSensorCleaningWorkFlow(activity));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.camera_dust_reduction_title), dialogText(dialog, R.id.imageview_dlg_title));
        assertEquals(activity.getString(R.string.camera_dust_reduction_start), dialogText(dialog, R.id.imageview_button_right));

        // Listeners go on before the clicks, so the start and exit keys land in performed at
        // indices 0 and 1.
        listen(CameraKey.create(CameraKey.START_SENSOR_CLEANING));
        listen(CameraKey.create(CameraKey.EXIT_SENSOR_CLEANING_MODE));
        set(state, SensorCleaningState.READY);
        dialog.findViewById(R.id.imageview_button_right).performClick();
        assertEquals(CameraKey.create(CameraKey.START_SENSOR_CLEANING), performed.get(0));

        set(state, SensorCleaningState.CLEANING);
        // While cleaning, the left button is hidden and the right one is disabled.
        assertEquals(View.GONE, dialog.findViewById(R.id.imageview_button_left).getVisibility());
        assertFalse(dialog.findViewById(R.id.imageview_button_right).isEnabled());

        set(state, SensorCleaningState.WAITING_FOR_LENS_REMOUNT);
        // Waiting for the lens remount enables the right button again, and clicking it closes the
        // dialog and exits the mode.
        assertTrue(dialog.findViewById(R.id.imageview_button_right).isEnabled());
        dialog.findViewById(R.id.imageview_button_right).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(CameraKey.create(CameraKey.EXIT_SENSOR_CLEANING_MODE), performed.get(1));
        set(state, SensorCleaningState.UNKNOWN);
    }

    @Test
    public void sensorCleaningShowsNoDialogWhenIdleAndClosesItsDialogOnDetach() {
        final DJIKey state = CameraKey.create(CameraKey.SENSOR_CLEANING_STATE);
        listen(CameraKey.create(CameraKey.EXIT_SENSOR_CLEANING_MODE));
        set(state, SensorCleaningState.IDLE);
        final CameraSensorCleaningWorkFlow flow = add(new CameraSensorCleaningWorkFlow(activity));
        // In IDLE, no dialog is shown and no exit is performed.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertTrue(performed.isEmpty());

        set(state, SensorCleaningState.INITIATING);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Detaching the flow must close the dialog it opened.
        root.removeView(flow);
        assertFalse(dialog.isShowing());
        set(state, SensorCleaningState.UNKNOWN);
    }

    private static RTKState rtk(boolean enabled) {
        // Three rows of three receivers. Each row has GPS on with 12 satellites, BeiDou off with
        // 0, and GLONASS on with 7. The index constants must be below 3.
        final RTKState.ReceiverInfo[][] receivers = new RTKState.ReceiverInfo[3][3];
        for (RTKState.ReceiverInfo[] receiver : receivers) {
            receiver[RTKState.GPS] = new RTKState.ReceiverInfo(true, 12);
            receiver[RTKState.BEIDOU] = new RTKState.ReceiverInfo(false, 0);
            receiver[RTKState.GLONASS] = new RTKState.ReceiverInfo(true, 7);
        }
        return new RTKState(enabled, null, PositioningSolution.FIXED_POINT, true, 12.345f,
                new LocationCoordinate2D(22.5, 113.9), 30f, 31f, new LocationCoordinate2D(22.4, 113.8), 10f, receivers);
    }

    private void listen(DJIKey key) {
        // The values are ignored, and each change only appends the key, so a key changed twice is
        // recorded twice.
        final KeyListener listener = (oldValue, newValue) -> performed.add(key);
        listeners.add(listener);
        KeyManager.getInstance().addListener(key, listener);
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private <T extends View> T add(T view) {
        // The host's part: Robolectric reports its windows as gone; a device shows them.
        add(view, 1000, 3000).dispatchWindowVisibilityChanged(View.VISIBLE);
        idle();
        return view;
    }

    /**
     * A linear search by title. It returns -1 when no row has that title, as happens for excluded
     * rows.
     */
    private static int row(RecyclerView list, int title) {
        final ItemAdapter adapter = (ItemAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (list.getContext().getString(title).equals(adapter.getItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, and this line
        // then throws a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) rowView(list, position).findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void set(DJIKey key, Object value) {
        // No callback is passed. WidgetHost.value() reads the stored value back.
        KeyManager.getInstance().setValue(key, value, null);
    }
}
