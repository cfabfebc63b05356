/*
 * Runs `ImageUploader` on a fresh `HandlerThread` looper per test, against a local JDK
 * `HttpServer` or a closed port. Both the success and the error callback feed `results`, so each
 * test polls there for either an HTTP status or an exception.
 */
package jp.solleria.android.hec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {

    private HandlerThread thread;
    /**
     * Holds what either callback delivers, up to four entries.
     */
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);

    @Before
    public void setUp() {
        thread = new HandlerThread("upload");
        thread.start();
    }

    @After
    public void tearDown() {
        thread.quit();
    }

    @Test
    public void sendsImageAsMultipartAndReportsStatus() throws Exception {
        final BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image", exchange -> {
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // Status 201 with length -1 sends no response body.
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
        try {
            final ImageUploader uploader = new ImageUploader(thread.getLooper(), results::add, results::add)
                    .apply(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/image"))
                    .apply(5000);
            uploader.upload(new byte[]{(byte) 0xff, (byte) 0xd8, 'j', 'p', 'g'}, ImageUploader.ImageType.jpg);

            // The success callback delivers the status, so the boxed 201 arrives in `results`.
            assertEquals(201, results.poll(10, TimeUnit.SECONDS));
            final String request = received.poll(1, TimeUnit.SECONDS);
            assertTrue(request, request.startsWith("multipart/form-data; boundary="));
            assertTrue(request, request.contains("name=\"file\""));
            // The part's bytes follow its headers after a blank CRLF line and end with CRLF before
            // the next boundary.
            assertTrue(request, request.contains("Content-Type: image/jpeg\r\n\r\n\u00ff\u00d8jpg\r\n"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedConnectionReachesErrorCallback() throws Exception {
        // Binds a free port and closes it at once, leaving a port nobody listens on. The upload is
        // refused and the error callback gets an `IOException`.
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        new ImageUploader(thread.getLooper(), results::add, results::add)
                .apply(new URL("http://127.0.0.1:" + port + "/image"))
                .apply(5000)
                .upload(new byte[]{1}, ImageUploader.ImageType.jpg);

        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof java.io.IOException);
    }

}
