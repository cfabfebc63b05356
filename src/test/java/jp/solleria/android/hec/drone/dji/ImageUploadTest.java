/*
 * Runs the flight screen against a LinkServer on a loopback port and checks image uploads. Uploads
 * are triggered periodically, by the shutter button, by photo shooting and by the C1 custom
 * button, optionally only while the camera records; the tests also cover the failure mark and the
 * toasts. Each test saves link and upload settings and opens the flight screen through Host. It
 * then feeds an ffmpeg-made H.264 clip into the primary video feed's callback, settling between
 * rounds, until the folder handed to the server holds enough .jpg files.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.sdk.camera.VideoFeeder;
import jp.solleria.android.hec.HttpStatusException;
import server.LinkServer;

/**
 * A14: frames captured from the fed video, made JPEG and POSTed to the linked image URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUploadTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private LinkServer server;
    private ActivityController<FlightActivity> flight;

    @Before
    public void setUp() throws Exception {
        app = Host.prepare();
        // Port 0 lets the system pick a free port; getLinkUrl carries the real one later.
        server = new LinkServer(new InetSocketAddress("127.0.0.1", 0), "Drone", "rtmp://127.0.0.1/live/drone",
                folder.getRoot(), LinkServer.DEFAULT_SCHEME);
    }

    @After
    public void tearDown() {
        // flight is still null when a test fails before fly returns.
        if (flight != null) {
            flight.pause().stop().destroy();
        }
        server.close();
    }

    @Test
    public void periodicUploadStoresJpegFiles() throws Exception {
        final FlightActivity activity = fly(true, 200, false, false);
        // With periodic upload on and the button setting off, the shutter stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.image_upload_shutter).getVisibility());
        until(() -> images().length >= 2);
        for (File image : images()) {
            final BufferedImage read = ImageIO.read(image);
            assertNotNull(image.getName(), read);
            // The fed video is 160x120, yet each stored image must decode as a JPEG 1280 pixels
            // wide.
            assertEquals(1280, read.getWidth());
        }
        assertMark(activity, R.color.green);
    }

    @Test
    public void onlyWhileRecordingWaitsForTheCamera() throws Exception {
        set(DjiKeys.IS_RECORDING, false);
        // Recording is off before the screen opens, so the periodic upload under the withShooting
        // condition must not start yet.
        final FlightActivity activity = fly(true, 200, false, false, Setting.UploadCondition.withShooting);
        // Three rounds of video with recording off must leave no image and keep the mark hidden.
        for (int i = 0; i < 3; i++) {
            feed(video());
            Host.settle();
        }
        assertEquals(0, images().length);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.periodic_image_upload_mark).getVisibility());

        set(DjiKeys.IS_RECORDING, true);
        until(() -> images().length >= 2);
        assertMark(activity, R.color.green);
        set(DjiKeys.IS_RECORDING, false);
    }

    @Test
    public void shutterShootingAndC1EachUploadOneImage() throws Exception {
        // Periodic upload off, button and withShooting on: each of the three triggers below must
        // add exactly one image, which uploaded checks by count.
        final FlightActivity activity = fly(false, 200, true, true);
        final View shutter = activity.findViewById(R.id.image_upload_shutter);
        assertEquals(View.VISIBLE, shutter.getVisibility());

        shutter.performClick();
        uploaded(1);
        set(DjiKeys.IS_SHOOTING_PHOTO, true);
        set(DjiKeys.IS_SHOOTING_PHOTO, false);
        // A change of IS_SHOOTING_PHOTO from true to false counts as one shot.
        uploaded(2);
        set(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag((short) 200).build());
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(true));
        set(DjiKeys.CUSTOM_BUTTON_1, new HardwareState.Button(false));
        // The C1 tag is set before the press, then the button is pressed and released.
        uploaded(3);
        // One more settle checks that no extra image follows, so each trigger gave exactly one.
        Host.settle();
        assertEquals(3, images().length);
    }

    @Test
    public void lensCorrectedFeedSendsTheScreen() throws Exception {
        // With lens correction needed, the test feeds no video and only settles, up to 50 times,
        // waiting for the shutter's image.
        VideoFeeder.getInstance().setLensDistortionCalibrationNeeded(true);
        try {
            fly(false, 200, true, false).findViewById(R.id.image_upload_shutter).performClick();
            for (int i = 0; i < 50 && images().length == 0; i++) {
                Host.settle();
            }
            assertNotNull(ImageIO.read(images()[0]));
        } finally {
            // Reset in finally so the flag does not carry into later tests that get the same
            // VideoFeeder instance.
            VideoFeeder.getInstance().setLensDistortionCalibrationNeeded(false);
        }
    }

    @Test
    public void serverDownShowsFailureMarkAndToast() throws Exception {
        // Closed before the flight starts, so every upload fails to connect.
        server.close();
        // An interval of 600000 ms (ten minutes) is long enough that only the first periodic
        // attempt is expected during the test.
        final FlightActivity activity = fly(true, 600_000, true, false);
        until(() -> markColor(activity) == app.getColor(R.color.red));

        activity.findViewById(R.id.image_upload_shutter).performClick();
        // The expected text embeds the exception's toString, so the app's message must carry a
        // ConnectException with the text "Connection refused".
        until(() -> ShadowToast.showedToast(app.getString(R.string.error_image_upload_failure,
                new ConnectException("Connection refused"))));

        // The mark returns to uploading after the recovery time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertMark(activity, R.color.green);
    }

    @Test
    public void nonSuccessStatusShowsFailureMarkAndToast() throws Exception {
        // The image path /missing makes the upload get a 404, the status the expected
        // HttpStatusException(404) carries.
        final FlightActivity activity = fly(true, 600_000, true, false, Setting.UploadCondition.noCondition, "/missing");
        until(() -> markColor(activity) == app.getColor(R.color.red));

        activity.findViewById(R.id.image_upload_shutter).performClick();
        until(() -> ShadowToast.showedToast(app.getString(R.string.error_image_upload_failure, new HttpStatusException(404))));
        // A failed upload must not also show the success toast.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.message_image_uploaded)));
    }

    /** Feeds video until the n-th image is stored and the pilot is told it was sent. */
    private void uploaded(int count) throws Exception {
        // Both counts are cumulative. The n-th toast must have been shown as well as the n-th file
        // stored, so the n-th upload was confirmed to the pilot.
        until(() -> images().length >= count && ShadowToast.shownToastCount() >= count);
        assertEquals(app.getString(R.string.message_image_uploaded), ShadowToast.getTextOfLatestToast());
    }

    private static void set(DJIKey key, Object value) {
        // With a null callback the value is set without waiting for a result.
        KeyManager.getInstance().setValue(key, value, null);
    }

    private static int markColor(FlightActivity activity) {
        // The mark's state is read from its text color.
        return ((TextView) activity.findViewById(R.id.periodic_image_upload_mark)).getCurrentTextColor();
    }

    private void assertMark(FlightActivity activity, int color) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.periodic_image_upload_mark).getVisibility());
        assertEquals(app.getColor(color), markColor(activity));
    }

    /** The app linked to the server (as a link saves it) with these upload settings; Start tapped. */
    private FlightActivity fly(boolean periodic, long interval, boolean button, boolean withShooting) {
        return fly(periodic, interval, button, withShooting, Setting.UploadCondition.noCondition);
    }

    private FlightActivity fly(boolean periodic, long interval, boolean button, boolean withShooting,
                               Setting.UploadCondition condition) {
        return fly(periodic, interval, button, withShooting, condition, "/image");
    }

    private FlightActivity fly(boolean periodic, long interval, boolean button, boolean withShooting,
                               Setting.UploadCondition condition, String imagePath) {
        // Removes "/link" from the link URL to get the base that "/beacon" and the image path are
        // appended to.
        final String base = server.getLinkUrl().replace("/link", "");
        Setting.saveLink(app, "Drone", "127.0.0.1", base + "/beacon", "rtmp://127.0.0.1/live/drone", base + imagePath, "token");
        // The last five arguments are periodic, interval, condition, withShooting and button as
        // passed in; the earlier ones are the same for every test.
        Setting.saveUpload(app, true, 1000, false, 512 * 1024, 10, Setting.UploadCondition.noCondition,
                periodic, interval, condition, withShooting, button);
        // Launches the start screen with ACTION_MAIN, then taps Start.
        flight = Host.startFlight(Host.launch(new Intent(Intent.ACTION_MAIN)).get());
        return flight.get();
    }

    private File[] images() {
        // listFiles returns null if the folder cannot be listed; the root exists for the whole
        // test.
        return folder.getRoot().listFiles((dir, name) -> name.endsWith(".jpg"));
    }

    /** A second of 160x120 H.264 (Annex B) made by ffmpeg, as the aircraft's camera sends it. */
    private static byte[] video() throws Exception {
        // Made once under target/ and reused by later calls and runs. A failed ffmpeg run fails
        // the test through the exit-code check.
        final File file = new File("target/image-test.h264");
        if (!file.isFile()) {
            final Process process = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                    "-i", "testsrc=size=160x120:rate=10", "-t", "1", "-c:v", "libx264", "-bf", "0",
                    "-bsf:v", "h264_mp4toannexb", "-f", "h264", file.getPath()).inheritIO().start();
            assertEquals(0, process.waitFor());
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The aircraft's camera sending video through the primary feed. */
    private static void feed(byte[] video) {
        final VideoFeeder.VideoDataCallback callback = VideoFeeder.getInstance().getPrimaryVideoFeed().getCallback();
        assertNotNull("No one receives the video feed", callback);
        // Hands the whole clip over in one call, as a single chunk.
        callback.onReceive(video, video.length);
    }

    /** Settles, with the camera sending video, until the condition holds (at most 50 rounds). */
    private static void until(BooleanSupplier condition) throws Exception {
        final byte[] video = video();
        // The condition is checked before each feed, so a condition already true feeds nothing. At
        // most 50 rounds run, about 50 simulated seconds.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            feed(video);
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
