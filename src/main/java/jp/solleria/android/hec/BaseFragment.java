/*
 * Fragment base that adds each toast message, stamped with the current time, to the application's
 * message list and shows it shortened to the max_show_message_length resource; resource ids go
 * through the same path.
 */
package jp.solleria.android.hec;

import android.app.Application;
import android.support.annotation.NonNull;
import android.util.Pair;

import java.util.Date;

/**
 * 土台となるフラグメント
 *
 */
public abstract class BaseFragment extends jp.solleria.android.util.view.BaseFragment {

    private void saveToMessageList(@NonNull String message) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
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
