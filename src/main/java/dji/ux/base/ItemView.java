package dji.ux.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import dji.ux.R;

/**
 * A row of a list panel, with the views of {@code list_item_view}.
 */
public class ItemView extends FrameLayout {

    public ItemView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_view, this);
        // RecyclerView parameters let a RecyclerView take the row: full width, as high as its
        // content.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
