/*
 * Robolectric tests of the flight screen's controls, driven by device values written through
 * `KeyManager` before `startFlight()` or while the screen is open. Buttons open one
 * `DialogFragment` tagged "dialog" at a time: `open()` finds it after `Host.settle()`, and
 * `close()` dismisses it before the next. Results are read back with `WidgetHost.value`.
 * `controller` keeps the flight activity so `closeFlight` can pause, stop and destroy it after
 * each test. Refusals set on the shared `KeyManager` are lifted in `finally`.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import dji.common.camera.ResolutionAndFrameRate;
import dji.common.camera.SettingsDefinitions.Aperture;
import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.ISO;
import dji.common.camera.SettingsDefinitions.OpticalZoomSpec;
import dji.common.camera.SettingsDefinitions.PhotoAspectRatio;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.ShutterSpeed;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.gimbal.Attitude;
import dji.common.remotecontroller.ChargeRemaining;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.ux.WidgetHost;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import server.LinkServer;

/**
 * The flight screen's camera, zoom, gimbal, vision, battery and site controls (A15, A16, A19),
 * on the SDK stand-in holding the camera's values as the device reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlsTest {

    /**
     * Gives `LinkServer` a fresh directory per test.
     */
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Null when a test starts no flight screen, and `closeFlight` then does nothing.
     */
    private ActivityController<FlightActivity> controller;

    @After
    public void closeFlight() {
        if (this.controller != null) {
            this.controller.pause().stop().destroy();
        }
    }

    /** A15: each camera button's dialog lists the range, ticks the current value and sets the chosen one. */
    @Test
    public void cameraDialogsListTheRangeTickTheValueAndSetTheChoice() {
        // Button, range key, range, value key, current value (row 1), labels listed, row chosen, value set.
        final Object[][] selects = {
                {R.id.iso, DjiKeys.ISO_RANGE, new ISO[]{ISO.UNKNOWN, ISO.AUTO, ISO.ISO_100, ISO.ISO_200},
                        DjiKeys.ISO, ISO.ISO_100, "[Auto, 100, 200]", 2, ISO.ISO_200},
                {R.id.shutter_speed, DjiKeys.SHUTTER_SPEED_RANGE, new ShutterSpeed[]{ShutterSpeed.SHUTTER_SPEED_1_100, ShutterSpeed.SHUTTER_SPEED_1_50},
                        DjiKeys.SHUTTER_SPEED, ShutterSpeed.SHUTTER_SPEED_1_50, "[1/100, 1/50]", 0, ShutterSpeed.SHUTTER_SPEED_1_100},
                {R.id.aperture, DjiKeys.APERTURE_RANGE, new Aperture[]{Aperture.F_2_DOT_8, Aperture.F_4, Aperture.F_11},
                        DjiKeys.APERTURE, Aperture.F_4, "[f/2.8, f/4, f/11]", 2, Aperture.F_11},
                {R.id.exposure_compensation, DjiKeys.EXPOSURE_COMPENSATION_RANGE, new ExposureCompensation[]{ExposureCompensation.N_0_3, ExposureCompensation.P_0_7},
                        DjiKeys.EXPOSURE_COMPENSATION, ExposureCompensation.P_0_7, "[-0.3, +0.7]", 0, ExposureCompensation.N_0_3},
                {R.id.white_balance, DjiKeys.WHITE_BALANCE_PRESET_RANGE, new WhiteBalancePreset[]{WhiteBalancePreset.AUTO, WhiteBalancePreset.CUSTOM, WhiteBalancePreset.SUNNY},
                        DjiKeys.WHITE_BALANCE, new WhiteBalance(WhiteBalancePreset.SUNNY), "[Auto, Sunny]", 0, WhiteBalancePreset.AUTO},
        };
        // Ranges and values are written before the screen starts. Example: the ISO range UNKNOWN,
        // AUTO, 100, 200 lists as Auto, 100, 200, so UNKNOWN is left out. ISO_100 is then row 1,
        // and row 2 writes ISO_200. White balance likewise leaves CUSTOM out, and its value is a
        // `WhiteBalance` whose preset SUNNY is row 1.
        for (Object[] select : selects) {
            set((DJIKey) select[1], select[2]);
            set((DJIKey) select[3], select[4]);
        }
        set(DjiKeys.MODE, CameraMode.SHOOT_PHOTO);
        set(DjiKeys.PHOTO_FILE_FORMAT_RANGE, new PhotoFileFormat[]{PhotoFileFormat.JPEG, PhotoFileFormat.RAW});
        set(DjiKeys.PHOTO_FILE_FORMAT, PhotoFileFormat.JPEG);
        set(DjiKeys.PHOTO_ASPECT_RATIO_RANGE, new PhotoAspectRatio[]{PhotoAspectRatio.RATIO_4_3, PhotoAspectRatio.RATIO_16_9});
        set(DjiKeys.PHOTO_ASPECT_RATIO, PhotoAspectRatio.RATIO_16_9);
        set(DjiKeys.HD_LIVE_VIEW_ENABLED, true);
        final FlightActivity flight = startFlight();

        for (Object[] select : selects) {
            final ListView list = open(flight, (Integer) select[0]).findViewById(R.id.list);
            assertEquals(select[5], labels(list).toString());
            // Every row of the table puts the current value on row 1.
            assertEquals(1, list.getCheckedItemPosition());
            list.performItemClick(null, (Integer) select[6], 0);
            final Object value = WidgetHost.value((DJIKey) select[3]);
            // White balance is written as a `WhiteBalance` object, so only its preset is compared.
            assertEquals(select[7], value instanceof WhiteBalance ? ((WhiteBalance) value).getWhiteBalancePreset() : value);
            // Dismissed before the next button, so the tag lookup finds the new dialog.
            close(flight);
        }

        // Photo mode: file format and aspect ratio.
        View dialog = open(flight, R.id.camera_storage);
        final ListView formats = dialog.findViewById(R.id.list_format);
        final ListView aspects = dialog.findViewById(R.id.list_aspect);
        assertEquals("[JPEG, RAW]", labels(formats).toString());
        assertEquals("[4:3, 16:9]", labels(aspects).toString());
        assertEquals(0, formats.getCheckedItemPosition());
        assertEquals(1, aspects.getCheckedItemPosition());
        formats.performItemClick(null, 1, 0);
        aspects.performItemClick(null, 0, 0);
        assertEquals(PhotoFileFormat.RAW, WidgetHost.value(DjiKeys.PHOTO_FILE_FORMAT));
        assertEquals(PhotoAspectRatio.RATIO_4_3, WidgetHost.value(DjiKeys.PHOTO_ASPECT_RATIO));
        close(flight);

        // The pilot turns the camera to video on the aircraft, with the screen open.
        set(DjiKeys.VIDEO_RESOLUTION_FRAME_RATE_RANGE, new ResolutionAndFrameRate[]{
                new ResolutionAndFrameRate(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS),
                new ResolutionAndFrameRate(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_60_FPS)});
        set(DjiKeys.RESOLUTION_FRAME_RATE, new ResolutionAndFrameRate(VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS));
        set(DjiKeys.MODE, CameraMode.RECORD_VIDEO);
        // Lets the screen react to the mode change before the storage button is tapped again.
        Host.settle();
        final ListView specs = open(flight, R.id.camera_storage).findViewById(R.id.list);
        // Two rows whose labels each join frame rate and resolution with a comma. Row 1 is
        // therefore the 1080p 60fps spec, and row 0 is checked for the current 4K 30fps.
        assertEquals("[30fps, 4K, 60fps, 1080p]", labels(specs).toString());
        assertEquals(0, specs.getCheckedItemPosition());
        specs.performItemClick(null, 1, 0);
        assertEquals(new ResolutionAndFrameRate(VideoResolution.RESOLUTION_1920x1080, VideoFrameRate.FRAME_RATE_60_FPS),
                WidgetHost.value(DjiKeys.RESOLUTION_FRAME_RATE));
        close(flight);

        // Live resolution: HD on shows 1080p; choosing 720p turns HD off.
        final LiveResolutionView live = Host.find(flight.getWindow().getDecorView(), LiveResolutionView.class);
        assertEquals("1080p", Host.texts(live).trim());
        live.performClick();
        Host.settle();
        final ListView resolutions = dialogView(flight).findViewById(R.id.list);
        assertEquals("[1080p, 720p]", labels(resolutions).toString());
        assertEquals(0, resolutions.getCheckedItemPosition());
        // Row 1, 720p, writes false to `HD_LIVE_VIEW_ENABLED`, and after settling the view shows
        // 720p.
        resolutions.performItemClick(null, 1, 0);
        assertEquals(false, WidgetHost.value(DjiKeys.HD_LIVE_VIEW_ENABLED));
        Host.settle();
        assertEquals("720p", Host.texts(live).trim());
    }

    /** A16: optical and digital zoom list their steps and set the chosen one; the gimbal view shows the pitch and turns. */
    @Test
    public void zoomViewsSetTheChosenStepAndTheGimbalTurnsUpAndDown() {
        set(DjiKeys.IS_OPTICAL_ZOOM_SUPPORTED, true);
        set(DjiKeys.OPTICAL_ZOOM_SPEC, new OpticalZoomSpec(240, 480, 120));
        set(DjiKeys.OPTICAL_ZOOM_FOCAL_LENGTH, 360);
        set(DjiKeys.IS_DIGITAL_ZOOM_SUPPORTED, true);
        set(DjiKeys.DIGITAL_ZOOM_FACTOR, 1.2f);
        set(DjiKeys.ATTITUDE_IN_DEGREES, new Attitude(-10f, 0f, 0f));
        set(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag(ButtonFunction.gimbalUpDown.getTag()).build());
        // C1 is tagged with the gimbal up-down function, and the gimbal pitch starts at -10.
        final FlightActivity flight = startFlight();
        final View root = flight.getWindow().getDecorView();

        final OpticalZoomView optical = Host.find(root, OpticalZoomView.class);
        final Spinner lengths = optical.findViewById(R.id.factor);
        assertEquals(View.VISIBLE, optical.getVisibility());
        // The spec values 240, 480 and 120 give the steps 240, 360 and 480, shown divided by ten
        // as mm. 360 is row 1, and row 2 writes 480.
        assertEquals("[24.0 mm, 36.0 mm, 48.0 mm]", labels(lengths).toString());
        assertEquals(1, lengths.getSelectedItemPosition());
        choose(lengths, 2);
        assertEquals(480, WidgetHost.value(DjiKeys.OPTICAL_ZOOM_FOCAL_LENGTH));

        final DigitalZoomView digital = Host.find(root, DigitalZoomView.class);
        final Spinner factors = digital.findViewById(R.id.factor);
        assertEquals(View.VISIBLE, digital.getVisibility());
        final List<String> factorLabels = labels(factors);
        // Eleven factors from ×1.0 to ×2.0 in steps of 0.1. 1.2 is row 2, and row 10 writes 2.0.
        assertEquals(11, factorLabels.size());
        assertEquals("×1.0 ×2.0", factorLabels.get(0) + " " + factorLabels.get(10));
        assertEquals(2, factors.getSelectedItemPosition());
        choose(factors, 10);
        assertEquals(2.0f, WidgetHost.value(DjiKeys.DIGITAL_ZOOM_FACTOR));

        final TextView gimbal = flight.findViewById(R.id.gimbal_angle);
        assertEquals("-10°", gimbal.getText().toString());
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(true));
        set(DjiKeys.ATTITUDE_IN_DEGREES, new Attitude(-90f, 0f, 0f));
        // The first C1 press rotates from -10 toward -90. Once the pitch reports -90, the second
        // press rotates back to 0.
        Host.settle();
        assertEquals("-90°", gimbal.getText().toString());
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(true));
        final List<String> rotations = new ArrayList<>();
        // Rotations are checked through the messages `OperationCallback` logs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OperationCallback.TAG)) {
            if (item.msg.startsWith("Rotating gimbal")) {
                rotations.add(item.msg);
            }
        }
        assertEquals("[Rotating gimbal to -90.0 succeeded, Rotating gimbal to 0.0 succeeded]", rotations.toString());
    }

    /** A19: vision dialog, remote controller battery, drone battery detail and the site's web confirm. */
    @Test
    public void visionBatteriesAndTheSiteButton() throws Exception {
        final Application app = Host.prepare();
        try (LinkServer server = new LinkServer(new InetSocketAddress("127.0.0.1", 0), "Drone",
                "rtmp://127.0.0.1:1/live/drone", this.folder.newFolder(), app.getString(R.string.scheme_drone))) {
            // The app is opened with the server's app URL.
            final StartActivity start = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getAppUrl()))).get();
            // Linking finishes after some settling. The loop settles up to 50 rounds until a
            // beacon upload URL is saved.
            for (int i = 0; i < 50 && Setting.load(app).getBeaconUploadUrl().isEmpty(); i++) {
                Host.settle();
            }
            set(DjiKeys.IS_VISION_POSITIONING_SENSOR_BEING_USED, true);
            set(DjiKeys.CHARGE_REMAINING, new ChargeRemaining(2400, 76));
            // Charge 2400 mAh at 76 % is expected as "76" on the view and "76%, 2400mAh" in its
            // dialog.
            this.controller = Host.startFlight(start);
            final FlightActivity flight = this.controller.get();

            assertEquals("On", ((TextView) open(flight, R.id.vision).findViewById(R.id.state)).getText().toString());
            close(flight);

            final RemoteControllerBatteryView remote = Host.find(flight.getWindow().getDecorView(), RemoteControllerBatteryView.class);
            assertEquals("76", Host.texts(remote).trim());
            remote.performClick();
            Host.settle();
            assertTrue(Host.texts(dialogView(flight)), Host.texts(dialogView(flight)).contains("76%, 2400mAh"));
            close(flight);

            final View detail = flight.findViewById(R.id.battery_detail);
            // Two taps on the drone battery show the detail and then bring back whatever
            // visibility it started with.
            final int hidden = detail.getVisibility();
            flight.findViewById(R.id.drone_battery).performClick();
            assertEquals(View.VISIBLE, detail.getVisibility());
            flight.findViewById(R.id.drone_battery).performClick();
            assertEquals(hidden, detail.getVisibility());

            // The site is the beacon server without its path; with no app to take it, a toast says so.
            final Uri site = Uri.parse(Setting.load(app).getBeaconUploadUrl()).buildUpon().path(null).build();
            flight.findViewById(R.id.cloud).performClick();
            Host.settle();
            // With no activity resolving the site, no dialog opens and the invalid-URL toast names
            // the site.
            assertNull(flight.getSupportFragmentManager().findFragmentByTag("dialog"));
            assertTrue(ShadowToast.showedToast(app.getString(R.string.message_invalid_url, site)));
            // With a browser on the device, the confirm names the site.
            final ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "host.browser";
            browser.activityInfo.name = "host.browser.Browser";
            // Registers a browser for VIEW of the site, so the next tap opens the confirm dialog
            // instead of the toast.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, site), browser);
            flight.findViewById(R.id.cloud).performClick();
            Host.settle();
            final DialogFragment confirm = (DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("dialog");
            assertTrue(Host.texts(confirm.getDialog().getWindow().getDecorView()).contains(site.toString()));
        }
    }

    /** A device that refuses a set: the photo spec dialog toasts and ticks the camera's value again; a select dialog logs it. */
    @Test
    public void failedSetIsReportedAsTheDialogReportsIt() {
        final DJIError busy = new DJIError("Camera is busy");
        set(DjiKeys.MODE, CameraMode.SHOOT_PHOTO);
        set(DjiKeys.PHOTO_FILE_FORMAT_RANGE, new PhotoFileFormat[]{PhotoFileFormat.JPEG, PhotoFileFormat.RAW});
        set(DjiKeys.PHOTO_FILE_FORMAT, PhotoFileFormat.JPEG);
        set(DjiKeys.ISO_RANGE, new ISO[]{ISO.ISO_100, ISO.ISO_200});
        set(DjiKeys.ISO, ISO.ISO_100);
        final FlightActivity flight = startFlight();
        // Refused only after the test's values are written and the screen has started.
        KeyManager.getInstance().refuse(DjiKeys.PHOTO_FILE_FORMAT, busy);
        KeyManager.getInstance().refuse(DjiKeys.ISO, busy);
        try {
            final ListView formats = open(flight, R.id.camera_storage).findViewById(R.id.list_format);
            formats.performItemClick(null, 1, 0);
            Host.settle();
            // The photo spec dialog toasts the error, the key keeps JPEG, and the list ticks row 0
            // again.
            assertTrue(ShadowToast.showedToast(flight.getString(R.string.error_setting_value_failure, busy)));
            assertEquals(PhotoFileFormat.JPEG, WidgetHost.value(DjiKeys.PHOTO_FILE_FORMAT));
            assertEquals(0, formats.getCheckedItemPosition());
            close(flight);

            ((ListView) open(flight, R.id.iso).findViewById(R.id.list)).performItemClick(null, 1, 0);
            assertEquals(ISO.ISO_100, WidgetHost.value(DjiKeys.ISO));
            boolean logged = false;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(OperationCallback.TAG)) {
                logged |= item.msg.equals("Setting value ISO_200 failed: Camera is busy");
            }
            assertTrue(logged);
        } finally {
            KeyManager.getInstance().refuse(DjiKeys.PHOTO_FILE_FORMAT, null);
            KeyManager.getInstance().refuse(DjiKeys.ISO, null);
        }
    }

    /** A camera without zoom reports no support: neither zoom view shows. */
    @Test
    public void cameraWithoutZoomHidesTheZoomViews() {
        set(DjiKeys.IS_OPTICAL_ZOOM_SUPPORTED, false);
        set(DjiKeys.IS_DIGITAL_ZOOM_SUPPORTED, false);
        final View root = startFlight().getWindow().getDecorView();
        // With both supports false, each zoom view is GONE.
        assertEquals(View.GONE, Host.find(root, OpticalZoomView.class).getVisibility());
        assertEquals(View.GONE, Host.find(root, DigitalZoomView.class).getVisibility());
    }

    /** A camera that reports no range: the dialogs say unsupported and list nothing. */
    @Test
    public void missingRangeShowsNoList() {
        set(DjiKeys.ISO_RANGE, null);
        set(DjiKeys.MODE, CameraMode.SHOOT_PHOTO);
        set(DjiKeys.PHOTO_FILE_FORMAT_RANGE, null);
        // Null ranges mean the device reports none.
        final FlightActivity flight = startFlight();

        View dialog = open(flight, R.id.iso);
        // The dialog shows its unsupported text and leaves its list with no adapter.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unsupported).getVisibility());
        assertNull(((ListView) dialog.findViewById(R.id.list)).getAdapter());
        close(flight);
        dialog = open(flight, R.id.camera_storage);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.format_unsupported).getVisibility());
        assertNull(((ListView) dialog.findViewById(R.id.list_format)).getAdapter());
    }

    /**
     * Launches the start screen as the launcher would, moves to the flight screen, and keeps the
     * controller for `closeFlight`.
     */
    private FlightActivity startFlight() {
        Host.prepare();
        this.controller = Host.startFlight(Host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get());
        return this.controller.get();
    }

    /** The device reporting a value (null: no longer reporting it). */
    private static void set(DJIKey key, Object value) {
        // A null value means the device has stopped reporting the key.
        KeyManager.getInstance().setValue(key, value, null);
    }

    /** The pilot taps a button of the flight screen: the view of the dialog it opens. */
    private static View open(FlightActivity flight, int button) {
        flight.findViewById(button).performClick();
        Host.settle();
        return dialogView(flight);
    }

    private static View dialogView(FlightActivity flight) {
        // Fails with a `NullPointerException` when no dialog is showing.
        return ((DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    private static void close(FlightActivity flight) {
        ((DialogFragment) flight.getSupportFragmentManager().findFragmentByTag("dialog")).dismiss();
        Host.settle();
    }

    /** The pilot picks a row of a spinner. */
    private static void choose(Spinner spinner, int position) {
        spinner.setSelection(position);
        Host.settle();
    }

    /**
     * Uses each item's `toString()`, so a label with a comma reads as two entries in the joined
     * string.
     */
    private static List<String> labels(AdapterView<?> list) {
        final List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            labels.add(list.getItemAtPosition(i).toString());
        }
        return labels;
    }
}
