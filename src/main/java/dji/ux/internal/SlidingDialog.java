/*
 * An AlertDialog showing the given message, with a negative button labelled by the platform's
 * cancel text and a positive button labelled by its OK text. Each click is passed to the matching
 * listener method.
 */
package dji.ux.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A confirmation dialog with a message and two buttons, telling its listener which was pressed.
 */
public class SlidingDialog extends AlertDialog {

    public SlidingDialog(Context context, String message, final OnEventListener listener) {
        super(context);
        setMessage(message);
        // The negative button is reported through onLeftBtnClick and the positive button through
        // onRightBtnClick. Each call receives the dialog and the button constant the platform
        // supplies.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onLeftBtnClick(dialog, which);
            }
        });
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onRightBtnClick(dialog, which);
            }
        });
    }

    /**
     * Told of the dialog's check box and buttons.
     */
    public interface OnEventListener {
        void onCbChecked(DialogInterface dialog, boolean checked, int which);

        void onLeftBtnClick(DialogInterface dialog, int which);

        void onRightBtnClick(DialogInterface dialog, int which);
    }
}
