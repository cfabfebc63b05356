/*
 * Sends each log call to android.util.Log and, once setLogFile has run, also appends a timestamped
 * line to a file through a LineWriter. Before any setLogFile call, only logcat gets output. The
 * static writer is the shared state. setLogFile, flushLogFile and writeFile all lock on the class,
 * so writeFile never hands a line to a writer after setLogFile has replaced it.
 */
package jp.solleria.android.logger.simple;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import jp.solleria.android.logger.util.LineWriter;
import jp.solleria.lib.util.Dates;

/**
 * ログ。
 * android.util.Log に出し、ログファイルが設定されていればそこにも 1 行ずつ書き込む。
 */
public final class Log {

    @Nullable
    private static LineWriter file = null;

    private Log() {
    }

    /**
     * ログファイルを設定する。前のファイルは閉じる。
     *
     * @param logFile ログファイル。追記する
     * @param looper  書き込み処理用ルーパー。null なら呼び出したスレッドで書き込む
     * @throws IOException ファイルが開けない場合
     */
    public static synchronized void setLogFile(@NonNull File logFile, @Nullable Looper looper) throws IOException {
        // The new file is opened before the old one is closed, so if opening throws, the current
        // log file stays in use.
        final LineWriter writer = new LineWriter(looper, new BufferedWriter(new FileWriter(logFile, true)),
                e -> android.util.Log.e(Log.class.getName(), "Writing log file failed", e));
        if (file != null) {
            file.close();
        }
        file = writer;
    }

    /**
     * ログファイルに書き込んだ行をファイルへ出す。
     */
    public static synchronized void flushLogFile() {
        if (file != null) {
            file.flush();
        }
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
        writeFile("V", tag, message, null);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
        writeFile("I", tag, message, null);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
        writeFile("W", tag, message, null);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
        writeFile("E", tag, message, null);
    }

    public static void e(String tag, String message, @Nullable Throwable tr) {
        android.util.Log.e(tag, message, tr);
        writeFile("E", tag, message, tr);
    }

    private static synchronized void writeFile(@NonNull String level, String tag, String message, @Nullable Throwable tr) {
        if (file == null) {
            return;
        }
        // Each line holds the RFC 3339 time, the level letter, a slash, the tag, a colon and the
        // message. A throwable's stack trace follows on the next lines.
        final String line = Dates.getRfc3339(new Date()) + " " + level + "/" + tag + ": " + message;
        file.write(tr == null ? line : line + "\n" + android.util.Log.getStackTraceString(tr));
    }

}
