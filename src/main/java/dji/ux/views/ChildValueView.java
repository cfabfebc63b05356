package dji.ux.views;

import android.content.Context;
import android.widget.FrameLayout;

import dji.ux.R;

/**
 * The view of a row of up to three options of an expandable group.
 */
public class ChildValueView extends FrameLayout {

    public ChildValueView(Context context) {
        super(context);
        // Inflates the layout and attaches it as this frame's child.
        inflate(context, R.layout.expandable_view_child_value, this);
    }
}
