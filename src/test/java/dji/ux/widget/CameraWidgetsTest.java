/*
 * Robolectric tests for camera widgets, driven entirely through `KeyManager` values. Each test
 * writes device values with `set()` and adds a widget to the host with `add()`. It then clicks,
 * touches or calls the camera callback, and checks the views and the values the widget wrote back
 * through `get()`. Work posted to the main looper, including values written from other threads and
 * `UXSDKEventBus` events, only reaches widgets after `idle()`. The `KeyManager` singleton and the
 * event bus are shared by every test, so refusals and bus subscriptions are undone in `finally`
 * blocks.
 */
package dji.ux.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.CameraSSDVideoLicense;
import dji.common.camera.ExposureSettings;
import dji.common.camera.SSDOperationState;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ExposureSensitivityMode;
import dji.common.camera.SettingsDefinitions.FocusMode;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.MeteringMode;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;
import dji.sdk.camera.Camera;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.ux.R;
import dji.ux.WidgetHost;
import dji.ux.widget.FocusExposureSwitchWidget.ControlMode;
import dji.ux.widget.config.CameraConfigISOAndEIWidget;
import dji.ux.widget.config.CameraConfigSSDWidget;
import dji.ux.widget.controls.CameraControlsWidget;
import rx.Subscription;

/**
 * Job U1, camera controls: each shows the camera keys it follows and sets what the user chooses,
 * on the SDK stand-in; the key pipeline's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraWidgetsTest extends WidgetHost {

    /**
     * With AFC unsupported, a click moves AUTO to MANUAL and turns the MF label green. A refused
     * set then leaves both the key and the labels on MANUAL.
     */
    @Test
    public void focusModeTogglesThroughFocusModeAndRollsBackOnFailure() {
        set(CameraKey.IS_AFC_SUPPORTED, false);
        set(CameraKey.FOCUS_MODE, FocusMode.AUTO);
        final FocusModeWidget widget = add(new FocusModeWidget(activity), 200, 100);
        final TextView af = widget.findViewById(R.id.textview_camera_control_af);
        final TextView mf = widget.findViewById(R.id.textview_camera_control_mf);
        final int green = activity.getResources().getColor(R.color.green);
        assertEquals(green, af.getCurrentTextColor());

        widget.findViewById(R.id.image_button_background).performClick();
        assertEquals(FocusMode.MANUAL, get(CameraKey.FOCUS_MODE));
        assertEquals(green, mf.getCurrentTextColor());

        // While refused, the next set of `FOCUS_MODE` fails with "busy". The `finally` calls
        // `refuse` again with a null error even if the click throws.
        KeyManager.getInstance().refuse(CameraKey.create(CameraKey.FOCUS_MODE), new DJIError("busy"));
        try {
            widget.findViewById(R.id.image_button_background).performClick();
        } finally {
            KeyManager.getInstance().refuse(CameraKey.create(CameraKey.FOCUS_MODE), null);
        }
        // The failed click must leave MANUAL on the key and the green on MF, not on AF, so the
        // widget may not keep a switch the device refused.
        assertEquals(FocusMode.MANUAL, get(CameraKey.FOCUS_MODE));
        assertEquals(green, mf.getCurrentTextColor());
        assertFalse(green == af.getCurrentTextColor());
    }

    @Test
    public void keyValuesFromOtherThreadsReachTheWidgetOnTheUiThread() throws Exception {
        set(CameraKey.IS_AFC_SUPPORTED, false);
        set(CameraKey.FOCUS_MODE, FocusMode.AUTO);
        final FocusModeWidget widget = add(new FocusModeWidget(activity), 200, 100);
        final TextView mf = widget.findViewById(R.id.textview_camera_control_mf);
        final int green = activity.getResources().getColor(R.color.green);

        // The device thread writes MANUAL and is joined. The label is still not green because the
        // update waits on the main looper until `idle()` runs it.
        final Thread device = new Thread(() -> set(CameraKey.FOCUS_MODE, FocusMode.MANUAL));
        device.start();
        device.join();
        assertFalse(green == mf.getCurrentTextColor());
        idle();
        assertEquals(green, mf.getCurrentTextColor());
    }

    @Test
    public void focusExposureSwitchPostsItsModeAndManualFocusFollowsIt() {
        set(CameraKey.FOCUS_MODE, FocusMode.MANUAL);
        set(CameraKey.METERING_MODE, MeteringMode.CENTER);
        set(CameraKey.FOCUS_RING_VALUE_UPPER_BOUND, 200);
        set(CameraKey.FOCUS_RING_VALUE, 20);
        // Collects every posted `ControlMode`. The last element is the newest post.
        final List<ControlMode> posted = new ArrayList<>();
        final Subscription subscription = UXSDKEventBus.getInstance().register(ControlMode.class).subscribe(posted::add);
        try {
            final ManualFocusWidget slider = add(new ManualFocusWidget(activity, null), 100, 400);
            final FocusExposureSwitchWidget widget = add(new FocusExposureSwitchWidget(activity), 100, 100);
            // The slider starts hidden even with focus already MANUAL, until the switch posts
            // `MANUAL_FOCUS`.
            assertEquals(View.INVISIBLE, slider.getVisibility());

            // `idle()` is needed after each click so the bus post reaches both the list and the
            // slider.
            widget.findViewById(R.id.image_button_foreground).performClick();
            idle();
            assertEquals(ControlMode.MANUAL_FOCUS, posted.get(posted.size() - 1));
            assertEquals(View.VISIBLE, slider.getVisibility());

            // y 200 on a 400-pixel slider is the midpoint, and half of the upper bound 200 is 100.
            // So the expected ring value is 100 whichever end counts as zero.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 200, 0));
            assertEquals(100, get(CameraKey.FOCUS_RING_VALUE));

            // The second click moves to spot metering: it writes SPOT, posts `SPOT_METER` and
            // hides the slider.
            widget.findViewById(R.id.image_button_foreground).performClick();
            idle();
            assertEquals(MeteringMode.SPOT, get(CameraKey.METERING_MODE));
            assertEquals(ControlMode.SPOT_METER, posted.get(posted.size() - 1));
            assertEquals(View.INVISIBLE, slider.getVisibility());
        } finally {
            // Without this, later tests' posts would keep landing in `posted`.
            subscription.unsubscribe();
        }
    }

    @Test
    public void histogramDrawsTheCameraHistogramAndCloseTurnsItOff() {
        // Connecting first makes `getProduct()` return a product, whose camera holds the histogram
        // callback the widget registered.
        DJISDKManager.getInstance().startConnectionToProduct();
        final Camera camera = DJISDKManager.getInstance().getProduct().getCamera();
        set(CameraKey.HISTOGRAM_ENABLED, true);
        final HistogramWidget widget = add(new HistogramWidget(activity), 400, 200);
        assertEquals(View.VISIBLE, widget.getVisibility());
        final View chart = widget.findViewById(R.id.fpv_camera_chart_line);
        // Before any histogram data the chart draws no path.
        assertEquals(0, paths(chart));
        // Attached again, it follows the camera again.
        root.removeView(widget);
        add(widget, 400, 200);

        // Sixty-four samples rising 0, 10, … 630.
        final short[] histogram = new short[64];
        for (int i = 0; i < histogram.length; i++) {
            histogram[i] = (short) (i * 10);
        }
        // Data enters through the camera's callback, and `idle()` lets the posted redraw run
        // before paths are counted.
        camera.getHistogramCallback().onUpdate(histogram);
        idle();
        assertEquals(2, paths(chart));

        // Closing hides the widget with GONE and writes false back to `HISTOGRAM_ENABLED`.
        widget.findViewById(R.id.close_btn).performClick();
        assertEquals(View.GONE, widget.getVisibility());
        assertEquals(false, get(CameraKey.HISTOGRAM_ENABLED));
    }

    /**
     * The two panels are exclusive: selecting one clears the other, and a second click on the
     * selected one clears it. Each step waits on `idle()` because the state travels over the bus.
     */
    @Test
    public void cameraControlsToggleTheirTwoPanelsThroughTheBus() {
        final CameraControlsWidget widget = add(new CameraControlsWidget(activity), 200, 400);
        final View menu = widget.findViewById(R.id.widget_camera_menu_background);
        final View exposure = widget.findViewById(R.id.widget_camera_exposure_status_background);

        menu.performClick();
        idle();
        assertTrue(menu.isSelected());
        assertFalse(exposure.isSelected());

        exposure.performClick();
        idle();
        assertFalse(menu.isSelected());
        assertTrue(exposure.isSelected());

        exposure.performClick();
        idle();
        assertFalse(exposure.isSelected());
    }

    @Test
    public void configCellsShowIsoEiAndSsdValues() {
        set(CameraKey.EXPOSURE_SETTINGS, new ExposureSettings(400));
        set(CameraKey.ISO, ISO.ISO_400);
        set(CameraKey.EXPOSURE_SENSITIVITY_MODE, ExposureSensitivityMode.ISO);
        final CameraConfigISOAndEIWidget iso = add(new CameraConfigISOAndEIWidget(activity), 200, 100);
        final TextView isoTitle = iso.findViewById(R.id.textview_config_title);
        final TextView isoValue = iso.findViewById(R.id.textview_config_value);
        // Values are read right after each later `set()` with no `idle()`, so on the main thread
        // the key updates reach the cell at once.
        assertEquals("ISO", isoTitle.getText().toString());
        assertEquals("400", isoValue.getText().toString());
        set(CameraKey.ISO, ISO.AUTO);
        // ISO AUTO shows as the text "AUTO".
        assertEquals("AUTO", isoValue.getText().toString());
        set(CameraKey.EXPOSURE_SENSITIVITY_MODE, ExposureSensitivityMode.EI);
        set(CameraKey.EI_VALUE, 1600);
        assertEquals("EI", isoTitle.getText().toString());
        assertEquals("1600", isoValue.getText().toString());
        // Back to ISO and to EI again, with the EI value unchanged: the EI value shows.
        set(CameraKey.EXPOSURE_SENSITIVITY_MODE, ExposureSensitivityMode.ISO);
        assertEquals("AUTO", isoValue.getText().toString());
        set(CameraKey.EXPOSURE_SENSITIVITY_MODE, ExposureSensitivityMode.EI);
        assertEquals("1600", isoValue.getText().toString());

        set(CameraKey.IS_SSD_SUPPORTED, true);
        set(CameraKey.SSD_REMAINING_SPACE_IN_MB, 2048L);
        set(CameraKey.ACTIVATE_SSD_VIDEO_LICENSE, CameraSSDVideoLicense.LicenseKeyTypeCinemaDNG);
        set(CameraKey.MODE, CameraMode.SHOOT_PHOTO);
        set(CameraKey.SHOOT_PHOTO_MODE, ShootPhotoMode.RAW_BURST);
        // 2048 MB is expected as "2G", that is 2048 / 1024. The title shows the active licence,
        // CinemaDNG.
        final CameraConfigSSDWidget ssd = add(new CameraConfigSSDWidget(activity), 400, 100);
        final TextView capacity = ssd.findViewById(R.id.ssd_capacity_value);
        final TextView status = ssd.findViewById(R.id.ssd_status_info);
        assertEquals(View.VISIBLE, ssd.getVisibility());
        assertEquals("2G", capacity.getText().toString());
        assertEquals("CinemaDNG", ((TextView) ssd.findViewById(R.id.ssd_capacity_title)).getText().toString());

        // A RAW burst in photo mode is not reported as switching licence; other modes are.
        set(CameraKey.SSD_OPERATION_STATE, SSDOperationState.SWITCHING_LICENSE);
        // Under `RAW_BURST` in photo mode the capacity stays visible despite `SWITCHING_LICENSE`.
        assertEquals(View.VISIBLE, capacity.getVisibility());
        set(CameraKey.SHOOT_PHOTO_MODE, ShootPhotoMode.SINGLE);
        set(CameraKey.SSD_OPERATION_STATE, SSDOperationState.SWITCHING_LICENSE);
        // The state is written again after the mode change so the widget judges it under SINGLE.
        // The capacity then hides and the status reads the switching-mode text.
        assertEquals(View.GONE, capacity.getVisibility());
        assertEquals(activity.getString(R.string.ssd_status_switching_mode), status.getText().toString());
    }

    /**
     * Writes with no completion callback. `get` reads back through `WidgetHost.value`.
     */
    private static void set(String key, Object value) {
        KeyManager.getInstance().setValue(CameraKey.create(key), value, null);
    }

    private static Object get(String key) {
        return value(CameraKey.create(key));
    }

    /** How many paths the view draws. */
    private static int paths(View view) {
        // A one-element array lets the anonymous `Canvas` bump a count the method returns. Only
        // `drawPath` calls are counted, not other drawing.
        final int[] count = new int[1];
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                count[0]++;
            }
        });
        return count[0];
    }
}
