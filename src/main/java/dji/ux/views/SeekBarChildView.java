package dji.ux.views;

import android.content.Context;
import android.widget.FrameLayout;

import dji.ux.R;

/**
 * The view of a seek bar child of an expandable group, with its value.
 */
public class SeekBarChildView extends FrameLayout {

    public SeekBarChildView(Context context) {
        super(context);
        // Inflates the layout and attaches it as this frame's child.
        inflate(context, R.layout.expandable_view_child_seekbar, this);
    }
}
