/*
 * Robolectric tests of the start screen, run in an 800x480 landscape window unless a test changes
 * the qualifiers. Each test launches StartActivity from a launcher intent, then checks what the
 * user would see: the notice text, which panels show, which buttons are enabled, toasts and the
 * activity started next. The tests cover four cases: the ready path with a rotation to portrait,
 * the high-accuracy location check with its debug override, denied permissions, and the USB
 * accessory permission round trip. The Robolectric shadows stand in for the system services.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The start screen (jobs A1 and A2): permission check, SDK registration, aircraft connection,
 * location check, log file, notice, panels and buttons; denied permission; USB accessories.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartScreenTest {

    /**
     * Every launch in these tests uses this MAIN/LAUNCHER intent, as a home screen would send it.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void grantedPermissionsMakeTheDroneReadyAndStartOpensTheFlightScreen() {
        final Application app = Host.prepare();
        // The controller is kept, and not just its activity, because the rotation later in this
        // test goes through it.
        final ActivityController<StartActivity> controller = Host.launch(launcher());
        StartActivity activity = controller.get();

        // The notice must show the ready message with the model name filled in.
        assertEquals(app.getString(R.string.message_ready, "Mavic 2 Zoom"),
                ((TextView) activity.findViewById(R.id.notice)).getText().toString());
        assertTrue(activity.findViewById(R.id.not_linked).isShown());
        assertFalse(activity.findViewById(R.id.linked).isShown());
        // With the debug preference off, the USB button stays disabled even when all else is
        // ready; the next test shows it enabled once debug is on.
        assertFalse(activity.findViewById(R.id.usb).isEnabled());
        assertTrue(activity.findViewById(R.id.start).isEnabled());
        // Any file ending in .log counts, so the test does not fix the log file's name.
        final File[] logs = app.getExternalFilesDir(null).listFiles((dir, name) -> name.endsWith(".log"));
        assertTrue(logs.length > 0);
        // Landscape: the outer panels run across the screen.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) activity.findViewById(R.id.footer)).getOrientation());

        // Turned to portrait, the screen is made again, is ready again and stacks its panels.
        RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
        // The configuration is copied from the resources after setQualifiers, so the activity is
        // recreated under the portrait qualifiers; the footer check below proves the layout was
        // inflated again.
        controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
        Host.settle();
        // The old reference points at the destroyed instance, so the recreated activity has to be
        // fetched again.
        activity = controller.get();
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) activity.findViewById(R.id.footer)).getOrientation());
        assertTrue(activity.findViewById(R.id.start).isEnabled());

        activity.findViewById(R.id.start).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be checked only once.
        assertEquals(new ComponentName(activity, FlightActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void withoutHighAccuracyLocationStartWaitsUnlessDebug() {
        final Application app = Host.prepare();
        // The GPS provider is switched off before launch; the SettingsClient in this document then
        // fails its high-accuracy check.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartActivity activity = Host.launch(launcher()).get();
        assertFalse(activity.findViewById(R.id.start).isEnabled());

        // commit writes the preference synchronously, so the relaunch below already reads debug as
        // true while GPS is still off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debug", true).commit();
        activity = Host.launch(launcher()).get();
        assertTrue(activity.findViewById(R.id.start).isEnabled());
        assertTrue(activity.findViewById(R.id.usb).isEnabled());
    }

    @Test
    public void deniedPermissionOpensTheAppSettingsAndFinishes() {
        // Host.prepare is not called here, and the activity still asks for permissions; the test
        // answers that request itself.
        final StartActivity activity = Host.launch(launcher()).get();
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // One result per requested permission, all of them denied, so no single grant can let the
        // activity go on.
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);

        assertEquals(activity.getString(R.string.error_permission_requirement), ShadowToast.getTextOfLatestToast());
        final Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the settings page at this app's own details.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbButtonAsksForTheAttachedAccessoryAndToastsItsModel() throws PendingIntent.CanceledException {
        final Application app = Host.prepare();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debug", true).commit();
        final StartActivity activity = Host.launch(launcher()).get();

        activity.findViewById(R.id.usb).performClick();
        assertEquals(activity.getString(R.string.message_no_usb), ShadowToast.getTextOfLatestToast());

        // In this constructor the second argument is the model, so "Remote 1" is the name the
        // final toast must show.
        final UsbAccessory accessory = new UsbAccessory("Maker", "Remote 1", "controller", "1.0", "", "0001");
        shadowOf(app.getSystemService(UsbManager.class)).setAttachedUsbAccessory(accessory);
        final Intent request = new Intent("com.android.example.USB_PERMISSION");
        // FLAG_NO_CREATE only looks up an existing PendingIntent, so null here proves the click
        // below is what creates it.
        assertNull(PendingIntent.getBroadcast(app, 0, request, PendingIntent.FLAG_NO_CREATE));
        // Now that an accessory is attached, the click asks for permission instead of showing the
        // no-USB toast.
        activity.findViewById(R.id.usb).performClick();
        // The system's answer through the app's own PendingIntent when the user allows it.
        PendingIntent.getBroadcast(app, 0, request, PendingIntent.FLAG_NO_CREATE).send(app, 0, new Intent()
                .putExtra(UsbManager.EXTRA_ACCESSORY, accessory)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        Host.settle();
        // The toast shows the model of the accessory that came back in the broadcast extras.
        assertEquals(activity.getString(R.string.message_found_usb, "Remote 1"), ShadowToast.getTextOfLatestToast());
    }

}
