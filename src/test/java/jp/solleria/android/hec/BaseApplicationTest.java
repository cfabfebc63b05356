/*
 * Checks that `BaseApplication.initLog` writes nothing into the external files directory until
 * `WRITE_EXTERNAL_STORAGE` is granted. After the grant it writes log lines through a
 * `HandlerThread`'s looper.
 */
package jp.solleria.android.hec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import jp.solleria.android.logger.simple.Log;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void logLinesReachTheLogFileOnlyWithStoragePermission() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final File dir = app.getExternalFilesDir(null);
        final HandlerThread thread = new HandlerThread("log");
        thread.start();

        ((BaseApplication) app).initLog(thread.getLooper());
        // Without the permission, initialising the log leaves the directory empty.
        assertEquals(0, dir.listFiles().length);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((BaseApplication) app).initLog(thread.getLooper());
        Log.i("test", "a logged line");
        // `quitSafely` still runs the already-queued flush and writes before the looper ends, and
        // `join` waits up to 10 s. So the file is complete when read.
        Log.flushLogFile();
        thread.quitSafely();
        thread.join(TimeUnit.SECONDS.toMillis(10));

        final File[] files = dir.listFiles();
        assertEquals(1, files.length);
        final String text = new String(Files.readAllBytes(files[0].toPath()));
        // A line is expected as level letter, slash, tag, colon and message, ending in a newline.
        assertTrue(text, text.contains("I/test: a logged line\n"));
    }

}
