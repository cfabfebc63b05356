/*
 * Drives the flight screen end to end. Each test saves settings, sets key values on the KeyManager
 * singleton, opens Start (linked to the LinkServer through its app URL, or not) and taps through
 * to FlightActivity. It then checks views, dialogs, toasts, the files the app writes and the
 * beacons the server stored. setUp records landing and go-home actions into performed through
 * listeners kept in keyListeners; tearDown removes those listeners, closes any activity a test
 * left open and closes the server. Uploads and file writes are awaited through poll, which settles
 * the host repeatedly until a condition holds.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import dji.common.gimbal.Attitude;
import dji.common.gimbal.Rotation;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.KeyListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.LinkServer;

/**
 * The flight screen (A10, A11, A17, A18, A20) opened from Start, on the SDK, location and link
 * server stand-ins, and the rules those jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightScreenTest {

    private Application app;
    private LinkServer server;
    /**
     * Set by fly. Tests that destroy the activity themselves null it, so tearDown does not destroy
     * it a second time.
     */
    private ActivityController<FlightActivity> flight;
    /** Actions the SDK stand-in performed, in order. */
    private final List<String> performed = new CopyOnWriteArrayList<>();
    /**
     * Every listener added through listen, kept so tearDown can unregister it from the shared
     * KeyManager and the next test starts without stale listeners.
     */
    private final List<KeyListener> keyListeners = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = Host.prepare();
        server = new LinkServer(new InetSocketAddress("127.0.0.1", 0), "Drone-1", "rtmp://127.0.0.1:1/live/drone",
                Files.createTempDirectory("server").toFile(), LinkServer.DEFAULT_SCHEME);
        for (DJIKey key : Arrays.asList(DjiKeys.START_LANDING, DjiKeys.START_GO_HOME, DjiKeys.CANCEL_LANDING, DjiKeys.CANCEL_GO_HOME)) {
            // Records the key's name with everything up to its last dot stripped, so the lists
            // compare against plain names such as START_LANDING.
            listen(key, (o, n) -> performed.add(key.toString().replaceFirst(".*\\.", "")));
        }
    }

    @After
    public void tearDown() {
        if (flight != null) {
            flight.pause().stop().destroy();
        }
        for (KeyListener listener : keyListeners) {
            KeyManager.getInstance().removeListener(listener);
        }
        // Also runs after a test that already closed the server itself.
        server.close();
    }

    // A10

    @Test
    public void a10_opensFromStartWatchesTheAircraftAndClosesByBack() throws Exception {
        set(DjiKeys.AIRCRAFT_LOCATION_LATITUDE, 35.5);
        // Latitude is set before the screen opens and the other values after, so both an existing
        // value and later changes are expected in the history.
        final FlightActivity activity = fly(true);

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The label joins the server's name and host as name@host.
        assertEquals("Drone-1@127.0.0.1", text(R.id.link));
        set(DjiKeys.AIRCRAFT_LOCATION_LONGITUDE, 139.5);
        set(DjiKeys.ALTITUDE, 20f);
        set(DjiKeys.ATTITUDE_PITCH, 1.0);
        set(DjiKeys.ATTITUDE_ROLL, 2.0);
        set(DjiKeys.ATTITUDE_YAW, 3.0);
        set(DjiKeys.ATTITUDE_IN_DEGREES, new Attitude(-30, 0, 10));
        Host.settle();
        // The gimbal pitch from Attitude(-30, 0, 10) is shown in whole degrees with a degree sign.
        assertEquals("-30°", text(R.id.gimbal_angle));

        activity.onBackPressed();
        Host.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(activity.isFinishing());

        // The activity is destroyed before the history is read. It is nulled so tearDown skips it.
        flight.pause().stop().destroy();
        flight = null;
        final List<String> history = new ArrayList<>();
        // Re-reads the file each round until at least seven lines exist: six aircraft values and
        // one gimbal line.
        assertTrue(poll(() -> {
            history.clear();
            history.addAll(lines(appFile(".history")));
            return history.size() >= 7;
        }));
        final List<String> values = new ArrayList<>();
        for (String line : history) {
            final JSONObject json = new JSONObject(line);
            // The date differs on every run, so it is dropped. Sorting the keys fixes the order
            // within a line, e.g. gimbalPitch, gimbalRoll, gimbalYaw, which gives nine values from
            // seven lines.
            json.remove("date");
            final List<String> keys = new ArrayList<>();
            json.keys().forEachRemaining(keys::add);
            Collections.sort(keys);
            for (String key : keys) {
                values.add(key + "=" + json.get(key));
            }
        }
        assertEquals(Arrays.asList("droneLatitude=35.5", "droneLongitude=139.5", "droneAltitude=20", "dronePitch=1",
                "droneRoll=2", "droneYaw=3", "gimbalPitch=-30", "gimbalRoll=0", "gimbalYaw=10"), values);
    }

    @Test
    public void a10_withoutReadinessOpensOnlyInDebugModeWithANotice() {
        // Built straight from its intent (as after the process was restored): not ready, not linked.
        final ActivityController<FlightActivity> notReady = Robolectric.buildActivity(FlightActivity.class).setup();
        // Built straight from its intent without Start, the screen finishes itself at once.
        assertTrue(notReady.get().isFinishing());
        notReady.pause().stop().destroy();

        // With these misc settings saved, the same unprepared launch stays open and shows the
        // initialization-requirement toast instead.
        Setting.saveMisc(app, true, 30000, 30000, 30000, 50f, true);
        flight = Robolectric.buildActivity(FlightActivity.class).setup();
        Host.settle();
        assertFalse(flight.get().isFinishing());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.error_initialization_requirement)));
        // Not linked: no beacon goes out, and that is no error.
        assertEquals(View.INVISIBLE, flight.get().findViewById(R.id.beacon_upload_mark).getVisibility());
        // Exactly one toast means no upload error was reported alongside the notice.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    // A11

    @Test
    public void a11_dronePilotAndHomeArePostedToTheLinkedServer() throws Exception {
        fly(true);
        set(DjiKeys.AIRCRAFT_LOCATION_LATITUDE, 35.1);
        set(DjiKeys.AIRCRAFT_LOCATION_LONGITUDE, 139.1);
        set(DjiKeys.ALTITUDE, 50f);
        set(DjiKeys.ATTITUDE_YAW, 90.0);
        set(DjiKeys.HOME_LOCATION, new LocationCoordinate2D(35.2, 139.2));
        // Each fix comes after the 30 s interval. The one with accuracy 100 is expected to be
        // dropped, and only the accuracy-5 fix is posted as the pilot.
        pilotFix(35.3, 139.3, 100);
        pilotFix(35.4, 139.4, 5);

        // Waits until the drone beacon (found by its direction 90), the home beacon and the second
        // pilot fix have all reached the server.
        assertTrue(poll(() -> beacon("direction", 90) != null && beacon("locationType", "home") != null
                && beacon("lat", 35.4) != null));
        final JSONObject drone = beacon("direction", 90);
        assertEquals(139.1, drone.getDouble("lng"), 0);
        assertEquals(50, drone.getDouble("alt"), 0);
        final JSONObject home = beacon("locationType", "home");
        // The home beacon carries its coordinates as "lat,lng" in the operation field.
        assertEquals("35.2,139.2", home.getString("operation"));
        assertEquals(139.2, home.getDouble("lng"), 0);
        assertEquals("pilot", beacon("lat", 35.4).getString("locationType"));
        // The accuracy-100 fix never reaches the server.
        assertEquals(null, beacon("lat", 35.3));
        final TextView mark = flight.get().findViewById(R.id.beacon_upload_mark);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // A successful upload turns the mark visible and green.
        assertEquals(ContextCompat.getColor(app, R.color.green), mark.getCurrentTextColor());
    }

    @Test
    public void a11_invalidOrUnchangedPositionIsSkippedForAMinute() {
        fly(true);
        set(DjiKeys.AIRCRAFT_LOCATION_LATITUDE, 0.0);
        set(DjiKeys.AIRCRAFT_LOCATION_LONGITUDE, 139.7);
        // The condition is never true, so this only settles 25 rounds to give the uploader time. A
        // latitude of 0.0 must yield no beacon.
        poll(() -> false);
        assertEquals(0, beacons("lng", 139.7).size());

        set(DjiKeys.AIRCRAFT_LOCATION_LATITUDE, 35.7);
        // Once the latitude is valid, the same longitude is posted exactly once.
        assertTrue(poll(() -> beacons("lng", 139.7).size() == 1));
        // The uploader looks every second (the set interval); the same position waits a minute.
        for (int i = 0; i < 30; i++) {
            Host.settle();
        }
        // Further settles with an unchanged position must not add a second beacon.
        assertEquals(1, beacons("lng", 139.7).size());
    }

    @Test
    public void a11_refusedBeaconUploadMarksFailureAndToasts() {
        fly(true);
        // The server is closed before any position is set, so the first upload is refused.
        server.close();
        set(DjiKeys.AIRCRAFT_LOCATION_LATITUDE, 35.8);
        set(DjiKeys.AIRCRAFT_LOCATION_LONGITUDE, 139.8);

        final TextView mark = flight.get().findViewById(R.id.beacon_upload_mark);
        // A refused upload turns the mark red and shows an ERROR 009 toast.
        assertTrue(poll(() -> mark.getCurrentTextColor() == ContextCompat.getColor(app, R.color.red)
                && ShadowToast.getTextOfLatestToast().toString().startsWith("ERROR 009: Beacon upload failed")));
    }

    // A17

    @Test
    public void a17_customButtonsRunTheirAssignedFunctions() {
        final List<Float> rotations = new CopyOnWriteArrayList<>();
        // Records the pitch of the first argument of each ROTATE action.
        listen(DjiKeys.ROTATE, (o, n) -> rotations.add(((Rotation) ((Object[]) n)[0]).getPitch()));
        set(DjiKeys.ATTITUDE_IN_DEGREES, new Attitude(0, 0, 0));
        set(DjiKeys.FOCUS_TARGET, new PointF(0, 0));
        // Attitude and focus target are set before the screen opens, so the button functions have
        // values to start from.
        fly(false);

        set(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag((short) 1).c2ButtonTag((short) 5).build());
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(true));
        // Tag 1 on C1 rotates the gimbal to a pitch of -90.
        assertEquals(Collections.singletonList(-90f), rotations);
        set(DjiKeys.CUSTOM_BUTTON_2, new HardwareState.Button(true));
        Host.settle();
        // Tag 5 on C2 shows the battery detail.
        assertEquals(View.VISIBLE, flight.get().findViewById(R.id.battery_detail).getVisibility());

        set(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag((short) 17).build());
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(true));
        // A one-element array holds the result because the anonymous callback can only write to an
        // effectively final local. The assertion after it relies on the callback running before
        // getValue returns.
        final Object[] focus = new Object[1];
        KeyManager.getInstance().getValue(DjiKeys.FOCUS_TARGET, new dji.keysdk.callback.GetCallback() {
            @Override
            public void onSuccess(Object value) {
                focus[0] = value;
            }

            @Override
            public void onFailure(dji.common.error.DJIError error) {
            }
        });
        // Tag 17 on C1 resets the focus target to the frame centre (0.5, 0.5).
        assertEquals(new PointF(0.5f, 0.5f), focus[0]);
    }

    // A18

    @Test
    public void a18_lowChargeLandsOrGoesHomeWithDialogsThatCancelAndClose() {
        // The first action is for the low threshold and the second for the serious-low one.
        Setting.saveBatteryAction(app, Setting.BatteryAction.landing, Setting.BatteryAction.goHome);
        // The charge starts above both thresholds (30 and 15), so opening the screen triggers
        // nothing.
        battery(100, 30, 15);
        fly(false);

        set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, 30);
        Host.settle();
        // Reaching exactly the low threshold of 30 is enough to start landing.
        assertEquals(Collections.singletonList("START_LANDING"), performed);
        final AlertDialog land = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_land_due_to_low_battery), shadowOf(land).getTitle().toString());
        // The dialog's positive button cancels the landing that is under way.
        land.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(Arrays.asList("START_LANDING", "CANCEL_LANDING"), performed);

        set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, 15);
        Host.settle();
        // Reaching the serious-low threshold of 15 starts going home.
        assertEquals(Arrays.asList("START_LANDING", "CANCEL_LANDING", "START_GO_HOME"), performed);
        final AlertDialog goHome = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_go_home_due_to_low_battery), shadowOf(goHome).getTitle().toString());
        set(DjiKeys.IS_GOING_HOME, true);
        // The go-home dialog stays open while the aircraft reports it is going home, and closes
        // once that turns false.
        assertTrue(goHome.isShowing());
        set(DjiKeys.IS_GOING_HOME, false);
        Host.settle();
        assertFalse(goHome.isShowing());
    }

    @Test
    public void a18_eachCrossingActsOnceLandingFirstAndAgainWhenItsActionChanges() {
        Setting.saveBatteryAction(app, Setting.BatteryAction.goHome, Setting.BatteryAction.nop);
        battery(100, 30, 15);
        fly(false);

        for (int percent : new int[]{30, 29, 40, 30}) {
            set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, percent);
        }
        // 30 crosses the threshold (go home). 29 stays below it (nothing). 40 rises above it. 30
        // crosses it again (go home a second time).
        assertEquals(Arrays.asList("START_GO_HOME", "START_GO_HOME"), performed);

        performed.clear();
        Setting.saveBatteryAction(app, Setting.BatteryAction.landing, Setting.BatteryAction.nop);
        Host.settle();
        // Changing the low action while the charge is still at 30 acts at once with the new
        // action.
        assertEquals(Collections.singletonList("START_LANDING"), performed);

        performed.clear();
        set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, 40);
        Setting.saveBatteryAction(app, Setting.BatteryAction.landing, Setting.BatteryAction.goHome);
        Host.settle();
        set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, 10);
        // Dropping from 40 straight to 10 passes both thresholds in one step, yet only landing
        // runs.
        assertEquals(Collections.singletonList("START_LANDING"), performed);
    }

    // A20

    @Test
    public void a20_logLinesReachTheLogFileAtPauseStopAndDestroy() {
        fly(false);
        set(DjiKeys.ALTITUDE, 1f);
        // Pausing writes the pending log lines, including the drone description.
        flight.pause();
        assertTrue(poll(() -> String.join("\n", lines(appFile(".log"))).contains("Drone is Drone(") ));
        set(DjiKeys.ALTITUDE, 2f);
        flight.stop();
        // Stopping writes the line with altitude 2, which appears in the log as 2.0.
        assertTrue(poll(() -> String.join("\n", lines(appFile(".log"))).contains(",2.0,")));
        set(DjiKeys.ALTITUDE, 3f);
        flight.destroy();
        flight = null;
        // Destroying writes the last line, with altitude 3.0.
        assertTrue(poll(() -> String.join("\n", lines(appFile(".log"))).contains(",3.0,")));
    }

    // The pilot's and the device's part

    /** Start, opened linked to the server (or not), with video upload off; the pilot taps Start. */
    private FlightActivity fly(boolean linked) {
        Setting.saveUpload(app, true, 1000, false, Setting.DEFAULT_UPLOAD_VIDEO_BIT_RATE, Setting.DEFAULT_UPLOAD_VIDEO_FRAME_RATE,
                Setting.UploadCondition.noCondition, false, 10000, Setting.UploadCondition.noCondition, false, false);
        // Linked runs open Start through the server's app URL; unlinked runs use a plain main
        // intent.
        final StartActivity start = Host.launch(linked ? new Intent(Intent.ACTION_VIEW, Uri.parse(server.getAppUrl()))
                : new Intent(Intent.ACTION_MAIN)).get();
        // Waits until Start is enabled and, when linked, the beacon upload URL has been saved from
        // the link.
        assertTrue(poll(() -> start.findViewById(R.id.start).isEnabled()
                && (!linked || !Setting.load(app).getBeaconUploadUrl().isEmpty())));
        flight = Host.startFlight(start);
        return flight.get();
    }

    private void battery(int percent, int low, int seriousLow) {
        set(DjiKeys.CHARGE_REMAINING_IN_PERCENT, percent);
        set(DjiKeys.LOW_BATTERY_WARNING_THRESHOLD, low);
        set(DjiKeys.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, seriousLow);
    }

    private static void set(DJIKey key, Object value) {
        // No completion callback is passed, so the value is set without waiting for a result.
        KeyManager.getInstance().setValue(key, value, null);
    }

    private void listen(DJIKey key, KeyListener listener) {
        // Kept before adding so tearDown can remove it even if a test fails later.
        keyListeners.add(listener);
        KeyManager.getInstance().addListener(key, listener);
    }

    /** A GPS fix, after the monitoring interval (30 s) since the last one. */
    private void pilotFix(double latitude, double longitude, float accuracy) {
        // Advances the main looper past the 30 s monitoring interval so the new fix counts as the
        // next sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // Both the wall-clock time and the boot-relative time are stamped with the current time.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        Host.settle();
    }

    private String text(int id) {
        return ((TextView) flight.get().findViewById(id)).getText().toString();
    }

    // Waiting and files

    /** Settles until the condition holds, at most about half a minute. */
    private static boolean poll(BooleanSupplier condition) {
        // Checks up to 25 times with a settle between checks, then checks once more after the last
        // settle.
        for (int i = 0; i < 25; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Host.settle();
        }
        return condition.getAsBoolean();
    }

    /** The app's file with the given suffix in its files folder. */
    private File appFile(String suffix) {
        final File[] files = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(suffix));
        // Null unless exactly one file matches; lines turns that null into an empty list.
        return files == null || files.length != 1 ? null : files[0];
    }

    private static List<String> lines(File file) {
        try {
            // A missing file or a read error both give an empty list, so a polling caller simply
            // tries again.
            return file == null ? Collections.emptyList() : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    /** The beacons the server received whose field has the value. */
    private List<JSONObject> beacons(String field, Object value) {
        final List<JSONObject> found = new ArrayList<>();
        for (String line : lines(new File(server.getStorageDir(), "beacons.jsonl"))) {
            try {
                final JSONObject json = new JSONObject(line);
                final Object v = json.opt(field);
                // Numbers match by double value, so 90 matches 90.0 whatever numeric type the JSON
                // holds. Other values match by equals, and an absent field never matches.
                if (v != null && (value instanceof Number ? v instanceof Number && ((Number) v).doubleValue() == ((Number) value).doubleValue() : value.equals(v))) {
                    found.add(json);
                }
            } catch (org.json.JSONException e) {
                // A line that is not JSON fails the test, showing that line.
                throw new AssertionError(line, e);
            }
        }
        return found;
    }

    private JSONObject beacon(String field, Object value) {
        final List<JSONObject> found = beacons(field, value);
        // Returns the last match, which is the most recently stored beacon, or null if none
        // matched.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

}
