/*
 * Sets up the Robolectric device a test runs on and drives the app's screens the way a user would.
 * prepare grants PERMISSIONS, turns the GPS provider on with a simulated fix, and registers an
 * H.264 decoder and encoder with the shadow codec list. launch and startFlight then build
 * StartActivity and FlightActivity and call settle. settle alternates idling the main looper with
 * real sleeps, so the app's background threads get time to post their results. find and texts walk
 * a view tree for the tests' assertions.
 */
package jp.solleria.android.hec.drone.dji;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;

/**
 * The host's part, as a device and its user would play it: permissions granted, GPS on with a
 * fix, H.264 codecs present. Everything else is the app's own code.
 */
final class Host {

    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private Host() {
    }

    /** A device with H.264 codecs, the GPS provider on with a fix, and every permission granted. */
    static Application prepare() {
        final Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        final LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.681);
        fix.setLongitude(139.767);
        fix.setAltitude(40);
        fix.setAccuracy(5);
        // The wall-clock time and the elapsed-realtime stamp are both set to now, so code that
        // judges a fix's age by either clock sees it as fresh.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // Delivered through the shadow LocationManager, so the app finds a GPS fix without real
        // hardware.
        shadowOf(locationManager).simulateLocation(fix);
        addCodec("c2.host.avc.decoder", false);
        addCodec("c2.host.avc.encoder", true);
        return app;
    }

    private static void addCodec(String name, boolean encoder) {
        // The format that the capabilities advertise: AVC at 1920x1080.
        final MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName(name)
                .setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(encoder)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{
                                profileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline),
                                profileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileMain),
                                profileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        // Input and output buffers of 2 MiB each (2 * 1024 * 1024 = 2097152 bytes). The codec
        // copies each input buffer straight to its output, so what comes out is the same bytes
        // that were queued.
        final ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(2 * 1024 * 1024, 2 * 1024 * 1024,
                (in, out) -> out.put(in));
        // The same config goes into the encoder or the decoder table, to match the entry for this
        // name added to the codec list above.
        if (encoder) {
            ShadowMediaCodec.addEncoder(name, config);
        } else {
            ShadowMediaCodec.addDecoder(name, config);
        }
    }

    private static MediaCodecInfo.CodecProfileLevel profileLevel(int profile) {
        final MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = profile;
        // Every profile gets the same level.
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        return level;
    }

    /** The launcher starting StartActivity, with optional data, until the screen settles. */
    static ActivityController<StartActivity> launch(Intent intent) {
        // setup() takes the activity through create, start, resume and visible; settle then lets
        // the work it posted run.
        final ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** The pilot tapping Start on a settled start screen: the flight screen that it opens. */
    static ActivityController<FlightActivity> startFlight(StartActivity start) {
        start.findViewById(R.id.start).performClick();
        // The click is expected to have started FlightActivity. Building the flight screen from
        // that intent passes on whatever the start screen put in it.
        final Intent intent = shadowOf(start).getNextStartedActivity();
        final ActivityController<FlightActivity> controller = Robolectric.buildActivity(FlightActivity.class, intent).setup();
        settle();
        return controller;
    }

    /** Lets the main looper and the app's own threads run until nothing is left for a while. */
    static void settle() {
        // Runs ten rounds of 100 ms looper time plus 20 ms real sleep, about one simulated second
        // and 200 ms of wall time in all. idleFor advances the paused main looper's clock and runs
        // delayed messages as they fall due. The sleep lets other threads post new work for the
        // next round.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; the loop still runs its
                // remaining rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The first view of the given class in a view tree, or null. */
    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and pre-order: the view is tested before its children, and children in index
        // order, so the first match in that order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts that a view tree shows, one per line, with the state of disabled controls. */
    static String texts(View view) {
        final StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An INVISIBLE or GONE view hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Buttons are TextViews too, so an enabled "Start" gives
        // "Start\n" and a disabled one gives "Start (disabled)\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

}
