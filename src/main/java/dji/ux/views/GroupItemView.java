package dji.ux.views;

import android.content.Context;
import android.widget.FrameLayout;

import dji.ux.R;

/**
 * The view of the header of an expandable group: icon, name and chosen value.
 */
public class GroupItemView extends FrameLayout {

    public GroupItemView(Context context) {
        super(context);
        // Inflates the layout and attaches it as this frame's child.
        inflate(context, R.layout.expandable_view_group, this);
    }
}
