/*
 * Base DialogFragment that gives subclasses toast and nested-dialog helpers callable from any
 * thread. Each toast helper compares the current Looper with the main Looper. It shows the toast
 * at once on the main thread and otherwise posts the same call to the activity's UI thread.
 */
package jp.solleria.android.util;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

/**
 * ベースダイアログ。
 */
public abstract class BaseDialog extends DialogFragment {

    /**
     * トーストの表示。
     *
     * @param message メッセージ
     */
    protected void showToast(@NonNull final String message) {
        // requireContext and requireActivity throw if the fragment is not attached, so these
        // helpers suit only an attached dialog.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // メインスレッドなのでそのまま表示
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            return;
        }

        // 別スレッドなのでメインスレッドに渡して表示
        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show());
    }

    /**
     * トーストの表示。
     *
     * @param messageResourceId メッセージのリソース ID
     */
    protected void showToast(final int messageResourceId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // メインスレッドなのでそのまま表示
            Toast.makeText(requireContext(), messageResourceId, Toast.LENGTH_LONG).show();
            return;
        }

        // 別スレッドなのでメインスレッドに渡して表示
        requireActivity().runOnUiThread(() -> Toast.makeText(requireContext(), messageResourceId, Toast.LENGTH_LONG).show());
    }

    /**
     * ダイアログの表示。
     *
     * @param dialog ダイアログ
     */
    protected void showDialog(@NonNull final DialogFragment dialog) {
        // Shows the child dialog through the FragmentManager this dialog belongs to, always under
        // the tag "dialog".
        dialog.show(requireFragmentManager(), "dialog");
    }

}
