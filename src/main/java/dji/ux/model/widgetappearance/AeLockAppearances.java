/*
 * Holds fixed appearance specs for a widget with an image background, a lock image and an "AE"
 * title, built once as static constants. getMainAppearance returns the spec tied to a layout
 * resource, and getElementAppearances returns the three child specs, each tied to a view id.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * Appearance specs for the AE lock widget
 * @see Appearance
 * @see ViewAppearance
 * @see BaseWidgetAppearances
 */
public class AeLockAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(85, 1506, 35, 35, R.layout.widget_aelock);

    /**
     * Its four numbers match mainAppearance's (85, 1506, 35, 35); only the resource differs, a
     * view id instead of a layout.
     */
    private static final ImageAppearance backgroundAppearance =
            new ImageAppearance(85, 1506, 35, 35, R.id.image_button_background);

    private static final ImageAppearance lockIconAppearance =
            new ImageAppearance(89, 1518, 8, 11, R.id.imageview_lock);

    private static final TextAppearance titleAppearance =
            new TextAppearance(100, 1517, 16, 14, R.id.textview_lock_title, "AE", "Roboto-Medium");

    /**
     * The main spec is not part of this array. Every call returns this same static array, so a
     * caller that writes into it changes it for all users.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{backgroundAppearance, lockIconAppearance, titleAppearance};


    @NonNull
    @Override
    public Appearance[] getElementAppearances() {
        return elementAppearances;
    }

    @NonNull
    @Override
    public ViewAppearance getMainAppearance() {
        return mainAppearance;
    }
}
