package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dji.keysdk.KeyManager;
import dji.sdk.camera.VideoFeeder;
import jp.solleria.android.hec.drone.dji.video.AccessUnit;
import jp.solleria.android.hec.drone.dji.video.AccessUnitParser;
import server.LinkServer;

/**
 * A12 live view and A13 video upload: an H.264 stream made by ffmpeg is fed into the aircraft's
 * feed; the app shows it and publishes it over RTMP to a local nginx-rtmp, whose recording ffprobe
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
public class LiveVideoTest {

    /**
     * Made streams, recordings and server files stay under target after the run.
     */
    private static final File DIR = new File("target/live-video");
    /**
     * Must match the retry interval that fly() passes to saveMisc, since retry tests advance the
     * clock by it.
     */
    private static final long RETRY_INTERVAL = 5000; // [ms]
    /** 160x90 (16:9) at 10 fps, one second, an access unit delimiter before each frame, 4-byte start codes. */
    private static byte[] stream;
    /** Where each access unit of the stream starts: its delimiter's 00 00 00 01. */
    private static List<Integer> unitStarts;

    private final List<AutoCloseable> closing = new ArrayList<>();

    @BeforeClass
    public static void makeStream() throws Exception {
        Files.createDirectories(DIR.toPath());
        // aud=1 puts an access unit delimiter (NAL type 9) before each frame; unitStarts are those
        // delimiters.
        stream = encode("feed.h264", "aud=1");
        unitStarts = starts(stream, 9);
    }

    /** One second of test pattern, as the aircraft's encoder gives it: 00 00 00 01 before every NAL unit. */
    private static byte[] encode(String name, String x264Params) throws Exception {
        final File file = new File(DIR, name);
        // -bf 0 gives no B-frames, so decode order is output order; yuv420p keeps the pixel format
        // plain 4:2:0.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=160x90:rate=10", "-t", "1",
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-bf", "0", "-x264-params", x264Params, "-f", "h264", file.getPath());
        final byte[] made = Files.readAllBytes(file.toPath());
        final java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < made.length; i++) {
            // Turns each 3-byte start code into a 4-byte one by adding a zero before it, e.g. 41
            // 00 00 01 09 becomes 41 00 00 00 01 09. A 00 00 01 that already follows a zero is
            // left as it is.
            if (i + 2 < made.length && made[i] == 0 && made[i + 1] == 0 && made[i + 2] == 1 && (i == 0 || made[i - 1] != 0)) {
                out.write(0);
            }
            out.write(made[i]);
        }
        return out.toByteArray();
    }

    /** Where each NAL unit of the given type starts in the stream: its 00 00 00 01. */
    private static List<Integer> starts(byte[] stream, int nalType) {
        final List<Integer> starts = new ArrayList<>();
        // i + 4 < length, so the NAL header byte after the start code is always present.
        for (int i = 0; i + 4 < stream.length; i++) {
            // The low five bits of the NAL header hold the NAL unit type.
            if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 0 && stream[i + 3] == 1 && (stream[i + 4] & 0x1F) == nalType) {
                starts.add(i);
            }
        }
        return starts;
    }

    @After
    public void close() throws Exception {
        // Closed in the reverse order of adding: the flight screen before the start screen, both
        // before their server.
        for (int i = closing.size() - 1; i >= 0; i--) {
            closing.get(i).close();
        }
        // The feeder is a singleton, so the flag is reset for the next test.
        VideoFeeder.getInstance().setLensDistortionCalibrationNeeded(false);
    }

    /** A12: the feed is cut into access units, decoded onto the live screen, which takes the stream's aspect. */
    @Test
    public void liveViewDecodesFedStreamOntoScreen() throws Exception {
        final Application app = Host.prepare();
        // The device's decoder, watched: what it is given to decode.
        final List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // Replaces the host decoder of the same name. duplicate() leaves the buffer position
        // alone, so the same bytes still pass through to the output.
        ShadowMediaCodec.addDecoder("c2.host.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            final byte[] unit = new byte[in.remaining()];
            in.duplicate().get(unit);
            decoded.add(unit);
            out.put(in);
        }));
        // HD live view on shows 1080p; it is turned off below to expect 720p.
        KeyManager.getInstance().setValue(DjiKeys.HD_LIVE_VIEW_ENABLED, true, null);
        final FlightActivity flight = fly(app, "", Setting.UploadCondition.noCondition);
        final TextureView screen = flight.findViewById(R.id.live);
        final View parent = (View) screen.getParent();

        showSurface(screen);
        // 5-byte chunks make every access unit span many calls.
        feed(stream, 5);
        // The last unit is never complete, since no delimiter follows it; hence size() - 1.
        await(() -> decoded.size() >= unitStarts.size() - 1 && screen.getLayoutParams().width > 0);

        for (int i = 0; i + 1 < unitStarts.size(); i++) {
            // Each queued input must be exactly one access unit, from one delimiter up to the
            // next.
            assertArrayEquals("access unit " + i, Arrays.copyOfRange(stream, unitStarts.get(i), unitStarts.get(i + 1)), decoded.get(i));
        }
        final ViewGroup.LayoutParams params = screen.getLayoutParams();
        assertEquals(16.0 / 9, (double) params.width / params.height, 0.01);
        // The screen fills the parent on one side and fits inside it on the other.
        assertTrue(params.width == parent.getWidth() || params.height == parent.getHeight());
        final TextView resolution = Host.find(flight.getWindow().getDecorView(), LiveResolutionView.class).findViewById(R.id.label);
        assertEquals("1080p", resolution.getText().toString());
        KeyManager.getInstance().setValue(DjiKeys.HD_LIVE_VIEW_ENABLED, false, null);
        Host.settle();
        assertEquals("720p", resolution.getText().toString());
    }

    /** A12: a feed that needs lens correction is left to the SDK's decoder, not parsed by the app. */
    @Test
    public void lensCorrectedFeedGoesToSdkDecoder() throws Exception {
        final TextureView screen = sdkDecodedScreen();
        // A 400x300 surface, 4:3. With lens correction the screen takes this aspect from the SDK's
        // decoder.
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 300);
        // One pixel of slack for the integer division.
        await(() -> Math.abs(screen.getLayoutParams().width - screen.getLayoutParams().height * 4 / 3) <= 1);
        // No feed callback: the app does not parse the stream itself.
        assertEquals(null, VideoFeeder.getInstance().getPrimaryVideoFeed().getCallback());
    }

    /** The flight screen's live view, fed by a feed that needs lens correction. */
    private TextureView sdkDecodedScreen() throws Exception {
        final Application app = Host.prepare();
        VideoFeeder.getInstance().setLensDistortionCalibrationNeeded(true);
        final FlightActivity flight = fly(app, "", Setting.UploadCondition.noCondition);
        return flight.findViewById(R.id.live);
    }

    /** The parser, read as the app's delivery loop reads it, finds each access unit wherever a chunk ends and where its ring wraps. */
    @Test
    public void accessUnitsAreFoundAcrossChunks() throws Exception {
        // A 3000-byte ring; the stream is longer than that, so the ring wraps.
        final AccessUnitParser parser = new AccessUnitParser(3000);
        final BlockingQueue<AccessUnit> units = read(parser);
        // Chunks end right after each start code (before its NAL header) and every 97 bytes.
        int taken = 0;
        // end starts at 4 so that stream[end - 4] is in range.
        for (int fed = 0, end = 4; end <= stream.length; end++) {
            // A chunk is cut at the end of the stream, after 97 bytes, or right after a 00 00 00
            // 01.
            if (end == stream.length || end - fed == 97 || (stream[end - 1] == 1 && stream[end - 2] == 0 && stream[end - 3] == 0 && stream[end - 4] == 0)) {
                parser.putNextData(Arrays.copyOfRange(stream, fed, end), end - fed);
                fed = end;
                // A unit is complete once the next unit's delimiter header has arrived.
                while (taken + 1 < unitStarts.size() && unitStarts.get(taken + 1) + 4 < end) {
                    // Waits up to 10 s; a null unit fails the array comparison with the unit's
                    // index.
                    final AccessUnit unit = units.poll(10, TimeUnit.SECONDS);
                    assertArrayEquals("access unit " + taken, Arrays.copyOfRange(stream, unitStarts.get(taken), unitStarts.get(taken + 1)), unit == null ? null : unit.getData());
                    taken++;
                }
                // Lets the reader thread take units between chunks.
                Thread.sleep(1);
            }
        }
        // Every unit but the last, and nothing more.
        assertEquals(unitStarts.size() - 1, taken);
        assertTrue(units.isEmpty());
    }

    /** A13: the linked RTMP URL gets the stream, nginx records H.264, and the upload time runs. */
    @Test
    public void videoUploadPublishesToRtmpServer() throws Exception {
        final Application app = Host.prepare();
        final int port = freePort();
        // The server listens before the flight screen opens, so the first connection succeeds.
        final File rtmpDir = startRtmpServer(port);
        final FlightActivity flight = fly(app, "rtmp://127.0.0.1:" + port + "/live/drone", Setting.UploadCondition.noCondition);
        final TextView time = flight.findViewById(R.id.video_upload_time);

        feed(stream, 1000);
        await(() -> !time.getText().toString().equals("00:00"));
        closing.remove(closing.size() - 1).close(); // the flight screen closes: the stream ends

        // Every access unit the feed completed (all but the last) is a recorded H.264 frame of the stream's size.
        await(() -> probe(rtmpDir).equals("h264,160,90," + (unitStarts.size() - 1)));
    }

    /** A13: a failed RTMP connection is marked and told, and upload starts again after the retry interval. */
    @Test
    public void videoUploadRetriesAfterConnectionFailure() throws Exception {
        final Application app = Host.prepare();
        final int port = freePort();
        final FlightActivity flight = fly(app, "rtmp://127.0.0.1:" + port + "/live/drone", Setting.UploadCondition.noCondition);
        final TextView mark = flight.findViewById(R.id.video_upload_mark);

        feed(stream, 1000);
        // The connection fails because nothing listens on the port yet.
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("ERROR 019"));
        assertEquals(flight.getColor(R.color.red), mark.getCurrentTextColor());

        // The server comes up on the same port that the app will retry.
        final File rtmpDir = startRtmpServer(port);
        // Advancing the looper clock by the retry interval triggers the retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RETRY_INTERVAL));
        assertEquals(flight.getColor(R.color.green), mark.getCurrentTextColor());
        feed(stream, 1000);
        await(() -> probe(rtmpDir).startsWith("h264"));
    }

    /** A13: with "only while recording", the upload starts and stops with the camera's recording. */
    @Test
    public void videoUploadFollowsRecording() throws Exception {
        final Application app = Host.prepare();
        final int port = freePort();
        final File rtmpDir = startRtmpServer(port);
        // Recording is off before the flight screen opens.
        KeyManager.getInstance().setValue(DjiKeys.IS_RECORDING, false, null);
        final FlightActivity flight = fly(app, "rtmp://127.0.0.1:" + port + "/live/drone", Setting.UploadCondition.withShooting);
        final TextView mark = flight.findViewById(R.id.video_upload_mark);
        final TextView time = flight.findViewById(R.id.video_upload_time);

        feed(stream, 1000);
        Host.settle();
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertEquals("00:00", time.getText().toString());
        // No recording file exists, so nothing was published.
        assertEquals("", probe(rtmpDir));

        KeyManager.getInstance().setValue(DjiKeys.IS_RECORDING, true, null);
        feed(stream, 1000);
        await(() -> !time.getText().toString().equals("00:00"));
        assertEquals(View.VISIBLE, mark.getVisibility());
        await(() -> probe(rtmpDir).startsWith("h264"));

        KeyManager.getInstance().setValue(DjiKeys.IS_RECORDING, false, null);
        // When recording stops, the upload time goes back to 00:00.
        await(() -> time.getText().toString().equals("00:00"));
        assertEquals(View.INVISIBLE, mark.getVisibility());
    }

    /** Upload and retry settings saved, linked to a link server handing out the RTMP URL (none: not linked), flight screen open. */
    private FlightActivity fly(Application app, String rtmpUrl, Setting.UploadCondition condition) throws Exception {
        // Only the video upload condition varies here; the periodic image upload and the shutter
        // button are off.
        Setting.saveUpload(app, true, 1000, true, 512 * 1024, 30, condition, false, 10000, Setting.UploadCondition.noCondition, false, false);
        // RETRY_INTERVAL goes in here; the retry test advances the clock by the same value.
        Setting.saveMisc(app, false, RETRY_INTERVAL, 5000, 30000, 50f, false);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!rtmpUrl.isEmpty()) {
            final LinkServer server = new LinkServer(new InetSocketAddress("127.0.0.1", 0), "Drone", rtmpUrl, new File(DIR, "server"), LinkServer.DEFAULT_SCHEME);
            closing.add(server);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(server.getAppUrl()));
        }
        final ActivityController<StartActivity> start = Host.launch(intent);
        // Added after the server, so it is closed before the server.
        closing.add(() -> start.pause().stop().destroy());
        if (!rtmpUrl.isEmpty()) {
            // Start must wait until the link is saved; otherwise the flight screen opens without
            // an RTMP URL.
            await(() -> Setting.load(app).getVideoUploadUrl().equals(rtmpUrl));
            Host.settle();
        }
        final ActivityController<FlightActivity> flight = Host.startFlight(start.get());
        closing.add(() -> flight.pause().stop().destroy());
        return flight.get();
    }

    /** The system gives the live TextureView its surface. */
    private static void showSurface(TextureView screen) {
        // The view's size comes from its layout under the w800dp-h480dp-land qualifiers.
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), screen.getWidth(), screen.getHeight());
    }

    /** The aircraft's camera feed hands the stream on in chunks of the given size. */
    private static void feed(byte[] bytes, int chunk) {
        // Must not be null: the app has to have taken over the feed before this is called.
        final VideoFeeder.VideoDataCallback callback = VideoFeeder.getInstance().getPrimaryVideoFeed().getCallback();
        for (int i = 0; i < bytes.length; i += chunk) {
            final byte[] part = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + chunk));
            callback.onReceive(part, part.length);
        }
    }

    private File startRtmpServer(int port) throws Exception {
        final File dir = new File(DIR, "rtmp-" + port);
        // Old recordings are removed so that probe reads only this run's.
        run("rm", "-rf", dir.getPath());
        run("stubs/rtmp/start.sh", String.valueOf(port), dir.getPath());
        // The same script stops the server, given -s stop.
        closing.add(() -> run("stubs/rtmp/start.sh", String.valueOf(port), dir.getPath(), "-s", "stop"));
        // Waits until the server accepts connections.
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return new File(dir, "rec");
    }

    /** ffprobe's "codec,width,height,frames" of the first recording's video, or "". */
    private static String probe(File recordings) throws Exception {
        // listFiles returns null while the rec folder does not exist yet.
        final File[] files = recordings.listFiles((d, name) -> name.endsWith(".flv"));
        if (files == null || files.length == 0) {
            return "";
        }
        // -count_frames is needed for nb_read_frames. csv=p=0 prints e.g. "h264,160,90,9" for 9
        // frames.
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries", "stream=codec_name,width,height,nb_read_frames",
                "-of", "csv=p=0", files[0].getPath()).trim();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static String run(String... command) throws Exception {
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor so that a full pipe cannot block the child; stderr is
        // merged into it.
        final String output = new String(process.getInputStream().readAllBytes());
        // The exit code is not checked; callers judge by the output.
        process.waitFor();
        return output;
    }

    /** Runs the main looper's due work while the app's threads go on, until the condition holds (at most 20 s). */
    private static void await(Condition condition) throws Exception {
        // At most 400 rounds of 50 ms, about 20 s. idle() runs only tasks already due and does not
        // move the looper clock.
        for (int i = 0; i < 400 && !condition.holds(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("condition not met in time", condition.holds());
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    /** A chunk longer than the parser's ring: the tail it keeps stands at its own stream positions, so the units after it come out whole. */
    @Test
    public void accessUnitsFollowChunkLongerThanBuffer() throws Exception {
        // A 1000-byte ring, smaller than the first 2500-byte chunk.
        final AccessUnitParser parser = new AccessUnitParser(1000);
        final BlockingQueue<AccessUnit> units = read(parser);
        // Of a first chunk of 2500 bytes the ring keeps bytes 1500 to 2499; the parser starts again at the first start code there.
        int start = 1500;
        // Moves forward from 1500 to the first 4-byte start code of any NAL type, where the first
        // kept unit begins.
        while (!(stream[start] == 0 && stream[start + 1] == 0 && stream[start + 2] == 0 && stream[start + 3] == 1)) {
            start++;
        }
        final List<Integer> ends = new ArrayList<>();
        for (final int unitStart : unitStarts) {
            // Only delimiters after that start end a unit.
            if (unitStart > start) {
                ends.add(unitStart);
            }
        }
        parser.putNextData(Arrays.copyOf(stream, 2500), 2500);
        for (int fed = 2500; fed < stream.length; fed += 97) {
            final int end = Math.min(stream.length, fed + 97);
            parser.putNextData(Arrays.copyOfRange(stream, fed, end), end - fed);
            // A unit is complete once the next unit's delimiter header has arrived.
            while (!ends.isEmpty() && ends.get(0) + 4 < end) {
                final AccessUnit unit = units.poll(10, TimeUnit.SECONDS);
                assertArrayEquals("unit from " + start, Arrays.copyOfRange(stream, start, ends.get(0)), unit == null ? null : unit.getData());
                start = ends.remove(0);
            }
        }
        // Every unit that the later delimiters close came out.
        assertTrue(ends.isEmpty());
    }

    /** Without delimiters each keyframe's unit begins with its SPS, and it says that it carries SPS and PPS. */
    @Test
    public void unitsBeginningWithSpsSayTheyCarryIt() throws Exception {
        // No delimiters, and a keyframe every 3 frames with no scene cuts, so an SPS starts every
        // third unit.
        final byte[] keyframes = encode("keyframes.h264", "keyint=3:min-keyint=3:scenecut=0");
        // Type 7 is the SPS.
        final List<Integer> spsStarts = starts(keyframes, 7);
        assertTrue(spsStarts.size() >= 3);
        // The ring holds the whole stream, so one put does not wrap it.
        final AccessUnitParser parser = new AccessUnitParser(keyframes.length);
        final BlockingQueue<AccessUnit> units = read(parser);
        parser.putNextData(keyframes, keyframes.length);
        for (int i = 0; i + 1 < spsStarts.size(); i++) {
            final AccessUnit unit = units.poll(10, TimeUnit.SECONDS);
            assertArrayEquals("unit " + i, Arrays.copyOfRange(keyframes, spsStarts.get(i), spsStarts.get(i + 1)), unit == null ? null : unit.getData());
            assertTrue("unit " + i + " has SPS and PPS", unit.hasSpsAndPps());
        }
    }

    /** A12, A13: a decoder that fails on queued input is told by the live view and by the video upload. */
    @Test
    public void decoderFailureIsTold() throws Exception {
        final Application app = Host.prepare();
        final IllegalStateException failure = new IllegalStateException("decoder failed");
        // Every queued input throws, failing the live view and the upload alike.
        ShadowMediaCodec.addDecoder("c2.host.avc.decoder", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            throw failure;
        }));
        // Nothing listens on this port; only the two decoder-failure toasts are awaited.
        final FlightActivity flight = fly(app, "rtmp://127.0.0.1:" + freePort() + "/live/drone", Setting.UploadCondition.noCondition);
        showSurface(flight.findViewById(R.id.live));

        feed(stream, 1000);
        await(() -> ShadowToast.showedToast(flight.getString(R.string.error_play_live_failure, failure))
                && ShadowToast.showedToast(flight.getString(R.string.error_live_process_failure, failure)));
    }

    /** A13: an encoder that fails while the decoded frames are sent to it is told, not left to end the upload unnoticed. */
    @Test
    public void encoderFailureIsTold() throws Exception {
        final Application app = Host.prepare();
        final IllegalStateException failure = new IllegalStateException("encoder failed");
        // Replaces the host encoder of the same name, with the same buffer sizes; every input
        // throws.
        ShadowMediaCodec.addEncoder("c2.host.avc.encoder", new ShadowMediaCodec.CodecConfig(2 * 1024 * 1024, 2 * 1024 * 1024, (in, out) -> {
            throw failure;
        }));
        final FlightActivity flight = fly(app, "rtmp://127.0.0.1:" + freePort() + "/live/drone", Setting.UploadCondition.noCondition);

        feed(stream, 1000);
        await(() -> ShadowToast.showedToast(flight.getString(R.string.error_live_process_failure, failure)));
    }

    /** Reads the parser as the app's delivery loop does, on a thread of its own, until the test ends. */
    private BlockingQueue<AccessUnit> read(AccessUnitParser parser) {
        final BlockingQueue<AccessUnit> units = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // takeNext blocks until a unit is complete; interrupting the thread ends the
                    // loop.
                    units.add(parser.takeNext());
                }
            } catch (InterruptedException e) {
                // done
            }
        });
        reader.start();
        // Interrupted when the test's closers run.
        closing.add(reader::interrupt);
        return units;
    }

    /** A12: the SDK's decoder reports 0x0 until its first frame; the screen still takes the stream's aspect after. */
    @Test
    public void sdkDecoderWithoutSizeYetLeavesTheAspectToTheStream() throws Exception {
        final TextureView screen = sdkDecodedScreen();
        final SurfaceTexture surface = new SurfaceTexture(0);
        // The stand-in decoder's video size is its surface's: 0x0 first, then 4:3.
        screen.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 0, 0);
        // About 1.5 s with a 0x0 size, which the screen must not take as an aspect.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        screen.getSurfaceTextureListener().onSurfaceTextureSizeChanged(surface, 400, 300);
        // width > 0 rules out a layout left at zero by the 0x0 size.
        await(() -> screen.getLayoutParams().width > 0
                && Math.abs(screen.getLayoutParams().width - screen.getLayoutParams().height * 4 / 3) <= 1);
    }
}
