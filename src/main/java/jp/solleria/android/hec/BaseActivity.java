/*
 * Activity base that flushes the log file at each pause, stop and destroy, and records every toast
 * message in the application's message list before showing a shortened copy.
 */
package jp.solleria.android.hec;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.Date;

import jp.solleria.android.logger.simple.Log;

/**
 * 土台となるアクティビティ
 *
 */
public abstract class BaseActivity extends jp.solleria.android.util.BaseActivity {

    @Override
    protected void onPause() {
        Log.flushLogFile();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.flushLogFile();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.flushLogFile();
        super.onDestroy();
    }

    private void saveToMessageList(@NonNull String message) {
        final Application app = this.getApplication();
        if (app instanceof BaseApplication) {
            final BaseApplication application = (BaseApplication) app;
            application.getMessageList().add(new Pair<>(new Date(), message));
        }
    }

    @Override
    protected void showToast(@NonNull String message) {
        // The full message is recorded, and only the shown text is cut to the
        // max_show_message_length resource, with Labels.cut adding "...".
        saveToMessageList(message);
        super.showToast(Labels.cut(message, this.getResources().getInteger(R.integer.max_show_message_length)));
    }

    @Override
    protected void showToast(int message) {
        // Resolving the resource here sends it through the String overload, so it is recorded too.
        showToast(this.getString(message));
    }

}
