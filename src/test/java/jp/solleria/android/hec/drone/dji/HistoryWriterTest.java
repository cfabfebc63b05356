/*
 * Checks that HistoryWriter puts one JSON object per line into a file, only between start and
 * stop, with its writes run on a HandlerThread's looper. Values written before start or after stop
 * leave no line, and a NaN altitude is read back as JSON null.
 */
package jp.solleria.android.hec.drone.dji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.HandlerThread;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HistoryWriterTest {

    @Test
    public void writesOneJsonObjectPerLine() throws Exception {
        final File file = File.createTempFile("history", ".txt");
        final HandlerThread thread = new HandlerThread("history");
        thread.start();
        final HistoryWriter writer = new HistoryWriter();

        // Written before start, so it must leave no line in the file.
        writer.writeDroneLatitude(1);
        writer.start(thread.getLooper(), file, null);
        writer.writeDroneLatitude(35.5);
        writer.writeDroneAltitude(Float.NaN);
        writer.writeGimbalAttitude(-90, 0, 10);
        writer.stop();
        // Written after stop, so it must leave no line either; with the write before start, this
        // is why exactly three lines are expected.
        writer.writeDroneLatitude(2);
        assertFalse(writer.isRunning());
        // quitSafely lets messages already queued on the looper run before the thread ends, so the
        // writes reach the file before it is read; join waits at most 10 seconds.
        thread.quitSafely();
        thread.join(TimeUnit.SECONDS.toMillis(10));

        final List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(3, lines.size());
        assertEquals(35.5, new JSONObject(lines.get(0)).getDouble("droneLatitude"), 0);
        assertTrue(new JSONObject(lines.get(1)).isNull("droneAltitude"));
        assertEquals(-90, new JSONObject(lines.get(2)).getDouble("gimbalPitch"), 0);
    }

}
