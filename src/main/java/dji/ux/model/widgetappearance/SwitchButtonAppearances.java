/*
 * Supplies static appearance specs for a switch button layout: a left image and a track layout.
 * The two getters return the layout spec and the two child specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

public class SwitchButtonAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 40, 20, R.layout.switch_button);

    /**
     * Its 20 is half of the main spec's 40, and 20 repeats the main spec's fourth number.
     */
    private static final ImageAppearance leftImageAppearance =
            new ImageAppearance(0, 0, 20, 20, R.id.imageview_left);

    /**
     * Same four numbers as mainAppearance (0, 0, 40, 20); only the resource differs.
     */
    private static final ViewAppearance trackLayoutAppearance =
            new ViewAppearance(0, 0, 40, 20, R.id.layout_track);

    /**
     * Left image before track, with the main spec left out. This one static array is shared by
     * every call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{leftImageAppearance, trackLayoutAppearance};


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
