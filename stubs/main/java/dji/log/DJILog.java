// Stand-in for the drone SDK: its debug log, written to the Android log.
package dji.log;

import android.util.Log;

/**
 * SDK のログ。
 */
public final class DJILog {

    private DJILog() {
    }

    /**
     * Logs the message, formatted with the arguments when there are any.
     */
    public static void d(String tag, String message, Object... args) {
        Log.d(tag, args.length == 0 ? message : String.format(message, args));
    }
}
