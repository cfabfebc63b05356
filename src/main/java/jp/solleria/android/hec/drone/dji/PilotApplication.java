/*
 * Sets up the pilot app process: it calls Helper.install while the base context is attached,
 * clears the ready flag, and starts logging when the app is created. It also hands out a named
 * Looper for each Usage value.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.secneo.sdk.Helper;

import jp.solleria.android.hec.BaseApplication;

/**
 * 操縦アプリ
 */
public class PilotApplication extends BaseApplication implements Controller {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs right after super.attachBaseContext, so the base context is already attached when
        // Helper.install gets this application.
        Helper.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cleared on every create, so isReady stays false until some caller passes true to
        // setReady.
        this.ready = false;
        initLog();
    }

    @Override
    public boolean isReady() {
        return this.ready;
    }

    @Override
    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    @Override
    @NonNull
    public Looper getLooper(@NonNull final Usage usage) {
        // The looper name joins the package name and the upper-cased usage name, so
        // Usage.logWriter gives "<package>.LOGWRITER".
        return getLooper(getPackageName() + "." + usage.name().toUpperCase());
    }

    /**
     * ログの初期化
     */
    void initLog() {
        initLog(getLooper(Usage.logWriter));
    }

    private boolean ready;
}
