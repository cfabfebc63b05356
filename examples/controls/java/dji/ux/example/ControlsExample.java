/*
 * Runs ControlsActivity under Robolectric in a 1600 by 1200 dp landscape configuration. It first
 * writes the device's camera, product and flight-controller values into the KeyManager, so any
 * widget that asks for a key when it attaches finds a value. It then marks the window visible and
 * drains the main looper so posted updates have run. Finally it prints one line per control in
 * each column: its class name, whether it is hidden, and the texts of its visible text views.
 */
package dji.ux.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dji.common.camera.ExposureSettings;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SettingsDefinitions;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.model.LocationCoordinate2D;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;

/**
 * The controls example: shows {@link ControlsActivity} in the host (Robolectric) on the SDK
 * stand-in, with the aircraft's values set as the device would report them, and prints what
 * each control shows. Run it with the command in examples/controls/README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1600dp-h1200dp-land")
public class ControlsExample {

    @Test
    public void show() {
        // The device's part: the values its camera and flight controller report.
        set(CameraKey.create(CameraKey.FOCUS_MODE), SettingsDefinitions.FocusMode.AUTO);
        set(CameraKey.create(CameraKey.IS_AFC_SUPPORTED), false);
        set(CameraKey.create(CameraKey.EXPOSURE_SETTINGS), new ExposureSettings(400));
        set(CameraKey.create(CameraKey.ISO), SettingsDefinitions.ISO.ISO_400);
        set(CameraKey.create(CameraKey.IS_SSD_SUPPORTED), true);
        set(CameraKey.create(CameraKey.SSD_REMAINING_SPACE_IN_MB), 512000L);
        set(CameraKey.create(CameraKey.SSD_OPERATION_STATE), SSDOperationState.IDLE);
        set(CameraKey.create(CameraKey.HISTOGRAM_ENABLED), false);
        set(CameraKey.create(CameraKey.SDCARD_IS_INSERTED), true);
        set(CameraKey.create(CameraKey.SDCARD_IS_VERIFIED), true);
        set(CameraKey.create(CameraKey.SDCARD_IS_FORMATTED), true);
        set(CameraKey.create(CameraKey.SDCARD_REMAINING_SPACE_IN_MB), 30000);
        set(ProductKey.create(ProductKey.CONNECTION), true);
        set(FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE_STRING), "P-GPS");
        // The array is 3 by 3 and indexed with RTKState.GPS, BEIDOU and GLONASS, so those
        // constants must each be below 3. Every one of the three rows gets the same three receiver
        // entries.
        final RTKState.ReceiverInfo[][] receivers = new RTKState.ReceiverInfo[3][3];
        for (RTKState.ReceiverInfo[] receiver : receivers) {
            receiver[RTKState.GPS] = new RTKState.ReceiverInfo(true, 14);
            receiver[RTKState.BEIDOU] = new RTKState.ReceiverInfo(true, 9);
            receiver[RTKState.GLONASS] = new RTKState.ReceiverInfo(false, 0);
        }
        set(FlightControllerKey.create(FlightControllerKey.RTK_STATE), new RTKState(true, null,
                PositioningSolution.FIXED_POINT, true, 87.5f, new LocationCoordinate2D(35.681236, 139.767125), 52f,
                51.5f, new LocationCoordinate2D(35.68, 139.766), 40f, receivers));

        // setup() takes the activity through create, start and resume and makes it visible, so the
        // widgets are attached before the looper is drained.
        final ControlsActivity activity = Robolectric.buildActivity(ControlsActivity.class).setup().get();
        final View screen = activity.getWindow().getDecorView();
        // The host's part: Robolectric reports its windows as gone; a device shows them.
        screen.dispatchWindowVisibilityChanged(View.VISIBLE);
        // Runs everything queued on the main looper, including updates that widgets handed to
        // post(), so the printed texts reflect them.
        shadowOf(Looper.getMainLooper()).idle();

        // android.R.id.content holds what setContentView added. Its first child is the horizontal
        // LinearLayout the activity built.
        final ViewGroup content = activity.findViewById(android.R.id.content);
        print((ViewGroup) content.getChildAt(0));
    }

    /**
     * Walks exactly two levels, treating each child of the screen as a column ViewGroup and each
     * child of a column as one control. Each control prints on its own line, for example
     * "HistogramWidget (hidden):" for a control that is not VISIBLE. A column that is not a
     * ViewGroup throws ClassCastException.
     */
    private static void print(ViewGroup screen) {
        for (int i = 0; i < screen.getChildCount(); i++) {
            final ViewGroup column = (ViewGroup) screen.getChildAt(i);
            for (int j = 0; j < column.getChildCount(); j++) {
                final View control = column.getChildAt(j);
                final StringBuilder texts = new StringBuilder();
                texts(control, texts);
                System.out.println(control.getClass().getSimpleName()
                        + (control.getVisibility() == View.VISIBLE ? "" : " (hidden)") + ":" + texts);
            }
        }
    }

    /**
     * Collects, depth first, the text of each visible TextView with non-empty text, appending each
     * as " [text]". A view that is invisible or gone cuts off its whole subtree. An empty TextView
     * adds nothing.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Writes the value through the KeyManager singleton, passing a null callback.
     */
    private static void set(DJIKey key, Object value) {
        KeyManager.getInstance().setValue(key, value, null);
    }
}
