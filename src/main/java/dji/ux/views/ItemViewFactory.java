package dji.ux.views;

import android.content.Context;

import dji.ux.base.ItemView;
import dji.ux.model.ListItem;

/**
 * Makes the view of a list row. Every type uses the same row; the adapter shows the parts its
 * type needs.
 */
public final class ItemViewFactory {

    private ItemViewFactory() {
    }

    public static ItemView create(Context context, ListItem.Type type) {
        // The type is not read, so every row is the same ItemView.
        return new ItemView(context);
    }
}
