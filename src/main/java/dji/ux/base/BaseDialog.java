package dji.ux.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the widgets' dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    /**
     * Sizes and places the dialog's window and says whether it may be cancelled.
     *
     * @param y offset from the place the gravity gives
     */
    public void adjustAttrs(int width, int height, int y, int gravity, boolean cancelable,
                            boolean canceledOnTouchOutside) {
        // Changes made to the attributes take effect on the window through setAttributes. width
        // and height take pixels or the LayoutParams constants.
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = width;
        attrs.height = height;
        attrs.y = y;
        attrs.gravity = gravity;
        window.setAttributes(attrs);
        // Cancelling with the back key and cancelling with a touch outside are set separately.
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
}
