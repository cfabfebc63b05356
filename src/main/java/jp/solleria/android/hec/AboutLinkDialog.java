/*
 * Dialog fragment whose content is only the dialog_about_link layout, with no arguments or state;
 * newInstance creates it.
 */
package jp.solleria.android.hec;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * リンク先について説明するダイアログ
 *
 */
public class AboutLinkDialog extends DialogFragment {

    public static AboutLinkDialog newInstance() {
        return new AboutLinkDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.dialog_about_link, container, false);
    }

}
