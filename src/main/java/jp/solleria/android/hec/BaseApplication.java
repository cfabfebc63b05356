/*
 * Application base holding state shared across screens: named background looper threads, a
 * one-time log file setup, and a capped list of timestamped messages that the Base activity,
 * dialog and fragment classes add to on each toast.
 */
package jp.solleria.android.hec;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.solleria.android.logger.simple.Log;
import jp.solleria.android.logger.util.LogFiles;

/**
 * 土台となるアプリケーション
 *
 */
public abstract class BaseApplication extends Application {

    private static final String TAG = BaseApplication.class.getName();

    private Map<String, HandlerThread> threads;
    private boolean logFileInitialized;

    private LimitedList<Pair<Date, String>> messageList;

    private static final int MESSAGE_LIST_LIMIT = 256;

    @Override
    public void onCreate() {
        super.onCreate();
        this.threads = new HashMap<>();
        this.logFileInitialized = false;
        this.messageList = new LimitedList<>(MESSAGE_LIST_LIMIT);
    }

    /**
     * ルーパーを取得する。
     * 必要に応じて新しくスレッドを立てる。
     *
     * @param threadName スレッド名
     * @return ルーパー
     */
    @NonNull
    public synchronized Looper getLooper(@NonNull String threadName) {
        // One HandlerThread per name is created and started on first request and reused
        // afterwards; synchronized so two callers asking for the same name cannot start two
        // threads.
        HandlerThread thread = this.threads.get(threadName);
        if (thread != null) {
            return thread.getLooper();
        }

        // The thread name is prefixed with the package name, e.g. "log" becomes "<package>.log",
        // while the map key stays the bare name.
        thread = new HandlerThread(this.getPackageName() + "." + threadName);
        thread.start();
        this.threads.put(threadName, thread);
        return thread.getLooper();
    }

    /**
     * ログを初期化する。
     *
     * @param looper ログ処理用ルーパー
     */
    public void initLog(@Nullable Looper looper) {
        // On Android 6.0 and later the storage permission must be granted at run time; without it
        // the method returns before setting the flag, so a call after the grant can still set up
        // the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "Setting log file is not permitted");
                return;
            }
        }
        if (this.logFileInitialized) {
            // 初期化済み
            return;
        }

        // ログファイル
        try {
            final File logFile = LogFiles.getLogFile(this.getApplicationContext(), this.getPackageName(), "log");
            Log.setLogFile(logFile, looper);
            // The flag is set only after setLogFile returns, so an IOException leaves it false and
            // a later call tries again.
            this.logFileInitialized = true;
            Log.v(TAG, "Log is written into " + logFile);
        } catch (IOException e) {
            Log.e(TAG, "Setting log file failed", e);
        }
    }

    /**
     * メッセージ一覧。
     * エラー表示等。
     *
     * @return メッセージ一覧
     */
    @NonNull
    public LimitedList<Pair<Date, String>> getMessageList() {
        return this.messageList;
    }


}
