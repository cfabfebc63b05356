package dji.ux.util;

import android.view.View;

/**
 * Shows a control while it is active; an inactive one keeps its place but is not shown.
 */
public final class ControlVisibility {

    private ControlVisibility() {
    }

    public static void setActive(View view, boolean active) {
        // INVISIBLE rather than GONE, so neighbouring views do not shift when the control toggles.
        view.setVisibility(active ? View.VISIBLE : View.INVISIBLE);
    }
}
