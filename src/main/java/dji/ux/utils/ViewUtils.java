package dji.ux.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * The selected state of toggle buttons.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Starts the view and every view in it deselected.
     */
    public static void setUp(View view) {
        // The parent is cleared before its children. The recursion goes as deep as the view tree.
        deselect(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setUp(group.getChildAt(i));
            }
        }
    }

    public static void select(View view) {
        view.setSelected(true);
    }

    public static void deselect(View view) {
        view.setSelected(false);
    }
}
