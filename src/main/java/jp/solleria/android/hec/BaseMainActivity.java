/*
 * Main-activity base that opens a web page only after confirmation: openWeb checks that some app
 * can view the URL, then shows OpenWebDialog, whose Open button starts the view intent.
 */
package jp.solleria.android.hec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;

/**
 * 土台となるメインアクティビティ
 *
 */
public abstract class BaseMainActivity extends QrLocationActivity {

    /**
     * WEB を開く
     *
     * @param url 開く URL
     */
    protected void openWeb(@NonNull Uri url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);
        // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI; the
        // warning goes to the system log through android.util.Log and the user gets a toast
        // instead of the dialog.
        if (intent.resolveActivity(this.getPackageManager()) == null) {
            // URL が正しくない可能性あり
            Log.w(this.getClass().getName(), "URL " + url + " is invalid");
            this.showToast(this.getString(R.string.message_invalid_url, url));
            return;
        }
        this.showDialog(OpenWebDialog.newInstance(url));
    }

    public static class OpenWebDialog extends DialogFragment {

        private static final String KEY_URL = "url";

        private static OpenWebDialog newInstance(Uri url) {
            final OpenWebDialog instance = new OpenWebDialog();
            final Bundle arguments = new Bundle();
            // The URL is kept in the fragment arguments as a string, which the framework restores
            // when the dialog is recreated, e.g. after rotation.
            arguments.putString(KEY_URL, url.toString());
            instance.setArguments(arguments);
            return instance;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle arguments = this.getArguments();
            // The shown code sets arguments only in newInstance, so a dialog built any other way
            // fails here.
            if (arguments == null) {
                throw new IllegalStateException("No arguments");
            }

            final String url = arguments.getString(KEY_URL);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            return new AlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.message_open_web_question)
                    .setMessage(url)
                    .setPositiveButton(this.getString(R.string.open), (dialog, which) -> startActivity(intent))
                    .setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
                    })
                    .create();
        }

    }

}
