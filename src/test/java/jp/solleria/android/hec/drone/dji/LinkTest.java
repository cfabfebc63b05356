/*
 * Covers linking the start screen to a server: by an http or custom-scheme URL handed in an
 * intent, by a scanned QR code, and by re-applying or deleting saved links; it also covers the
 * about-link dialog. Tests launch StartActivity through Host and start LinkServer instances on
 * loopback ports, or a raw HttpServer for the error replies. They then poll with await, settling
 * between checks, until a toast or view state appears. Results are read back through Setting.load
 * and from linkEntries.json in the app's files directory. Every server goes into servers so that
 * tearDown closes it.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.solleria.android.hec.AboutLinkDialog;
import jp.solleria.android.hec.SelectLinkDialog;
import server.LinkServer;

/**
 * Linking to a server (A3–A6): by URL, by QR code, from the saved list, and the about-link dialog,
 * on the link server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    /**
     * The RTMP URL every LinkServer here is given; linkByUrl expects it back as the saved video
     * upload URL.
     */
    private static final String RTMP_URL = "rtmp://127.0.0.1:1935/live/drone";

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds the LinkServers and the raw HttpServer wrapped as a closer, so tearDown closes each
     * one whatever the test's outcome.
     */
    private final List<AutoCloseable> servers = new ArrayList<>();
    private Context app;

    @Before
    public void setUp() {
        app = Host.prepare();
    }

    @After
    public void tearDown() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
    }

    /** A3: an http link handed to the app is resolved, saved, listed, toasted and shown. */
    @Test
    public void linkByUrl() throws Exception {
        final LinkServer server = server("Drone-1");
        // ACTION_VIEW with the link URL as its data hands the link to the app the way a browser
        // would.
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getLinkUrl()))).get();
        awaitToast(app.getString(R.string.message_setting_by_url));
        awaitLinkedPanel(start);

        final Setting setting = Setting.load(app);
        assertEquals("Drone-1", setting.getDeviceName());
        assertEquals("127.0.0.1", setting.getServerDomain());
        assertEquals(server.getToken(), setting.getToken());
        assertEquals(RTMP_URL, setting.getVideoUploadUrl());
        // Index 0 is the newest saved entry; savedLinks relies on the same order.
        assertEquals(server.getAppUrl(), savedEntries().getJSONObject(0).getString("appUrl"));
        assertEquals(View.GONE, start.findViewById(R.id.not_linked).getVisibility());
        // (?s) lets . match newlines, because texts puts each shown text on its own line. The
        // device name must appear before the domain.
        assertTrue(Host.texts(start.findViewById(R.id.linked)).matches("(?s).*Drone-1.*127\\.0\\.0\\.1.*"));
    }

    /** A3's error paths: bad redirect, bad POST status, missing JSON key, other scheme. */
    @Test
    public void linkErrorsAreToasted() throws Exception {
        // Port 0 with a single handler on "/" that answers by request path.
        final HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bad.createContext("/", exchange -> {
            final String path = exchange.getRequestURI().getPath();
            final String host = exchange.getRequestHeaders().getFirst("Host");
            // The JSON has no token key, the gap the /nokey case expects the app to report.
            final byte[] body = "{\"name\":\"n\",\"infoUrl\":\"http://h/b\",\"rtmpUrl\":\"r\",\"imageUrl\":\"i\"}"
                    .getBytes(StandardCharsets.UTF_8);
            if (path.equals("/camera")) {
                exchange.getResponseHeaders().set("Location", "heccamera://" + host + "/camera");
                exchange.sendResponseHeaders(302, -1);
            } else if (path.equals("/nokey")) {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                // /fail answers 500, and any other path, such as /page, answers 200. A length of
                // -1 sends no body.
                exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, -1);
            }
            exchange.close();
        });
        bad.start();
        // HttpServer is not AutoCloseable, so a lambda that stops it with no delay is added
        // instead.
        servers.add(() -> bad.stop(0));
        final String host = "127.0.0.1:" + bad.getAddress().getPort();
        final ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));

        final String[][] cases = {
                {"http://" + host + "/page", "Invalid status 200"},
                {"hecdrone://" + host + "/fail?passport%5BinfoUrl%5D=http%3A%2F%2Fh%2Fb", "Invalid status 500"},
                {"hecdrone://" + host + "/nokey?passport%5BinfoUrl%5D=http%3A%2F%2Fh%2Fb", "token"},
                {"http://" + host + "/camera", "UrlSchemeException"},
        };
        // Formatting the failure string with an empty argument gives the fixed prefix each toast
        // must start with.
        final String prefix = app.getString(R.string.error_url_setting_failure, "");
        for (String[] c : cases) {
            // Reset so the wait below sees only this case's toast.
            ShadowToast.reset();
            // newIntent hands each URL to the running activity instead of launching a new one.
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(c[0])));
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            final String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(c[0] + ": " + toast, toast.startsWith(prefix) && toast.contains(c[1]));
        }
        // No failing link may save a server domain; it stays empty.
        assertEquals("", Setting.load(app).getServerDomain());
    }

    /** A4: the QR button starts the scanner and a scanned http link links as A3. */
    @Test
    public void linkByQrCode() throws Exception {
        final LinkServer server = server("Drone-QR");
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        start.findViewById(R.id.qr_code).performClick();
        // scan checks that the tap started the scanner, then answers it with the link URL.
        scan(start, Activity.RESULT_OK, server.getLinkUrl());
        awaitToast(app.getString(R.string.message_setting_by_url));
        assertEquals("Drone-QR", Setting.load(app).getDeviceName());
        awaitLinkedPanel(start);
        assertTrue(Host.texts(start.findViewById(R.id.linked)).contains("Drone-QR"));
    }

    /** A4's branches: from the menu item, camera, point and other schemes and a cancelled scan. */
    @Test
    public void qrCodeResults() throws Exception {
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        final String[][] cases = {
                {"heccamera://host/x", app.getString(R.string.error_qr_code_for_camera)},
                {"hecpoint://host/x", app.getString(R.string.error_qr_code_for_point)},
                {"otherapp://host/x", app.getString(R.string.error_invalid_qr_code)},
                {null, app.getString(R.string.message_qr_code_cancel)},
        };
        for (String[] c : cases) {
            // Opened from the options menu this time. Each round must start the scanner anew,
            // which scan asserts.
            shadowOf(start).clickMenuItem(R.id.qr_code);
            // Null contents mean a cancelled scan: RESULT_CANCELED with no SCAN_RESULT extra.
            scan(start, c[0] == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, c[0]);
            awaitToast(c[1]);
        }
    }

    /** A4: the start screen made again while the scanner is open takes the scan's answer without a crash. */
    @Test
    public void qrCodeResultAfterTheScreenIsMadeAgain() {
        final ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_MAIN));
        controller.get().findViewById(R.id.qr_code).performClick();
        // Taken before recreate so the result can reach the new instance with the request code the
        // old instance used.
        final int requestCode = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;
        controller.recreate();
        Host.settle();
        controller.get().onActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "otherapp://host/x"));
        Host.settle();
        assertFalse(controller.get().isFinishing());
    }

    /** A5: the linked panel lists saved links; apply re-links an entry, delete mode removes one. */
    @Test
    public void savedLinks() throws Exception {
        final LinkServer first = server("Drone-A");
        final LinkServer second = server("Drone-B");
        final ActivityController<StartActivity> controller = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(first.getLinkUrl())));
        final StartActivity start = controller.get();
        awaitToast(app.getString(R.string.message_setting_by_url));
        ShadowToast.reset();
        // The second server goes in by its app URL rather than its link URL, through newIntent on
        // the same activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(second.getAppUrl())));
        awaitToast(app.getString(R.string.message_setting_by_url));

        start.findViewById(R.id.linked).performClick();
        Host.settle();
        final SelectLinkDialog dialog = fragment(start, SelectLinkDialog.class);
        final View list = dialog.getView().findViewById(R.id.list);
        // Two search rows come first, then the saved entries newest first, each shown as name then
        // domain; Drone-B was linked last, so it leads.
        assertEquals("Search in 127.0.0.1\nSearch in 127.0.0.1\nDrone-B\n127.0.0.1\nDrone-A\n127.0.0.1\n", Host.texts(list));

        // Apply Drone-A: linked again, and it becomes the newest saved entry.
        ShadowToast.reset();
        tapRow(list, "Drone-A");
        // Tapping a row asks for confirmation, and the positive button applies the entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(app.getString(R.string.message_setting_by_url));
        assertEquals("Drone-A", Setting.load(app).getDeviceName());
        // Re-applying moves Drone-A to the front of the saved list.
        assertEquals(first.getAppUrl(), savedEntries().getJSONObject(0).getString("appUrl"));

        // Delete mode lists only the entries; deleting Drone-B leaves Drone-A alone.
        ((CompoundButton) dialog.getView().findViewById(R.id.delete_mode)).setChecked(true);
        Host.settle();
        // In delete mode the same tap and confirmation remove the entry instead.
        tapRow(list, "Drone-B");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals(1, savedEntries().length());
        assertEquals("Drone-A", savedEntries().getJSONObject(0).getString("deviceName"));
        // In delete mode the list shows only the remaining entry, with no search rows.
        assertEquals("Drone-A\n127.0.0.1\n", Host.texts(list));
    }

    /** A6: the not-linked label opens the about-link dialog. */
    @Test
    public void aboutLink() {
        final StartActivity start = Host.launch(new Intent(Intent.ACTION_MAIN)).get();
        start.findViewById(R.id.not_linked_label).performClick();
        Host.settle();
        final AboutLinkDialog dialog = fragment(start, AboutLinkDialog.class);
        assertTrue(dialog.getDialog().isShowing());
        // The dialog must show exactly the about-link text and nothing else.
        assertEquals(app.getString(R.string.about_link) + "\n", Host.texts(dialog.getView()));
    }

    private LinkServer server(String name) throws Exception {
        // Each server gets its own new folder, so their files stay apart.
        final LinkServer server = new LinkServer(new InetSocketAddress("127.0.0.1", 0), name, RTMP_URL,
                folder.newFolder(), LinkServer.DEFAULT_SCHEME);
        servers.add(server);
        return server;
    }

    /** The scanner that the app started answers with a result (null contents: no extra). */
    private static void scan(StartActivity start, int resultCode, String contents) {
        final ShadowActivity.IntentForResult started = shadowOf(start).getNextStartedActivityForResult();
        // Fails unless the app started exactly this scanner activity with this request code.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.getComponent().getClassName());
        assertEquals(49374, started.requestCode);
        final Intent result = new Intent();
        if (contents != null) {
            result.putExtra("SCAN_RESULT", contents);
        }
        // The answer goes to the same intent the app started, so the app matches it to its pending
        // request.
        shadowOf(start).receiveResult(started.intent, resultCode, result);
    }

    private JSONArray savedEntries() throws Exception {
        // Reads linkEntries.json as a JSON array; if the app has not written the file,
        // Files.readAllBytes throws NoSuchFileException.
        return new JSONArray(new String(Files.readAllBytes(new File(app.getFilesDir(), "linkEntries.json").toPath()),
                StandardCharsets.UTF_8));
    }

    private static <T extends Fragment> T fragment(StartActivity start, Class<T> type) {
        // Returns the first fragment of the type that the support fragment manager holds; if there
        // is none, the test fails with the type's name.
        for (Fragment fragment : start.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName() + " shown");
    }

    private static void tapRow(View list, String text) {
        final ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            // Every child is cast to TextView, so each row of the list must be a TextView. Rows
            // match by prefix, so "Drone-A" picks the row whose text starts with that name and
            // goes on with its domain.
            final TextView row = (TextView) group.getChildAt(i);
            if (row.getText().toString().startsWith(text)) {
                row.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** The start screen follows the saved setting a moment after it changes. */
    private static void awaitLinkedPanel(StartActivity start) {
        // Polled, because the panel changes only after the saved setting does.
        await(() -> start.findViewById(R.id.linked).getVisibility() == View.VISIBLE);
    }

    private static void awaitToast(String text) {
        await(() -> ShadowToast.showedToast(text));
    }

    private static void await(BooleanSupplier condition) {
        // Runs up to 30 settles, about 30 simulated seconds and 6 s of real sleep in total. The
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            Host.settle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
