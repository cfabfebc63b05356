/*
 * Dialog base that records each toast message with its time in the application's message list,
 * then shows it cut to the max_show_message_length resource; a resource id is resolved and handled
 * the same way.
 */
package jp.solleria.android.hec;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.Date;

/**
 * 土台となるダイアログ
 *
 */
public abstract class BaseDialog extends jp.solleria.android.util.BaseDialog {

    private void saveToMessageList(@NonNull String message) {
        // requireActivity throws IllegalStateException if the dialog is not attached to an
        // activity.
        final Application app = this.requireActivity().getApplication();
        if (app instanceof BaseApplication) {
            final BaseApplication application = (BaseApplication) app;
            application.getMessageList().add(new Pair<>(new Date(), message));
        }
    }

    @Override
    protected void showToast(@NonNull String message) {
        saveToMessageList(message);
        super.showToast(Labels.cut(message, this.getResources().getInteger(R.integer.max_show_message_length)));
    }

    @Override
    protected void showToast(int message) {
        showToast(this.getString(message));
    }

}
