package dji.ux.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import dji.ux.internal.SlidingDialog;

/**
 * Helpers for the widgets' attributes and dialogs.
 */
public final class UiUtil {

    private UiUtil() {
    }

    /**
     * The integer attribute at the index of the styleable, or the default when it is not set.
     */
    public static int getIntAttribute(Context context, AttributeSet attrs, int[] styleable, int index, int defaultValue) {
        TypedArray array = context.obtainStyledAttributes(attrs, styleable);
        try {
            return array.getInt(index, defaultValue);
        } finally {
            // Recycled in finally, so the array is released even when reading the attribute
            // throws.
            array.recycle();
        }
    }

    /**
     * Shows the message with cancel and confirm buttons, telling the listener which is pressed.
     */
    public static void showConfirmDialog(Context context, String message, SlidingDialog.OnEventListener listener) {
        // The dialog is shown at once. The listener gets the cancel or confirm event.
        new SlidingDialog(context, message, listener).show();
    }
}
