/*
 * A test of Uploader against a local HTTP server. An anonymous subclass turns a string into a
 * two-entry map, and the test checks that this map arrives as the JSON request body with a JSON
 * content type. It also checks that the response status reaches the callback. Data uploaded before
 * a URL is applied must not produce a second request.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;

import android.support.annotation.NonNull;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

    @Test
    public void sendsJsonMapAsRequestBody() throws Exception {
        // Both queues hold a single item and are filled from other threads; the test reads them
        // with poll and a timeout.
        final BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        final BlockingQueue<Integer> statuses = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/beacon", exchange -> {
            // The header and the body are joined by one space. For example, "application/json;
            // charset=utf-8" has a space at index 17 and ends at 31, so indexOf(' ', 20) finds the
            // separator at 31.
            received.add(exchange.getRequestHeaders().getFirst("Content-Type") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The second argument receives each response status; the test passes null for the
            // other two.
            final Uploader<String> uploader = new Uploader<String>(null, statuses::add, null) {
                @NonNull
                @Override
                Map<String, Object> toJsonMap(@NonNull String data) {
                    final Map<String, Object> map = new HashMap<>();
                    map.put("name", data);
                    map.put("alt", 12.5);
                    return map;
                }
            };
            // This upload runs before any URL is applied; the final size check shows it sent
            // nothing.
            uploader.upload("before a URL is applied");
            // apply(URL) is chained with apply(5000) before the upload that must reach the server.
            uploader.apply(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/beacon")).apply(5000);
            uploader.upload("drone");

            assertEquals(Integer.valueOf(200), statuses.poll(10, TimeUnit.SECONDS));
            final String request = received.poll(1, TimeUnit.SECONDS);
            assertEquals("application/json; charset=utf-8", request.substring(0, request.indexOf(' ', 20)));
            // The JSON is parsed from the first brace, which skips the header text in front of it.
            final JSONObject json = new JSONObject(request.substring(request.indexOf('{')));
            assertEquals("drone", json.getString("name"));
            assertEquals(12.5, json.getDouble("alt"), 0);
            // The queue is empty after one poll, so exactly one request had reached the server.
            assertEquals(0, received.size());
        } finally {
            server.stop(0);
        }
    }

}
