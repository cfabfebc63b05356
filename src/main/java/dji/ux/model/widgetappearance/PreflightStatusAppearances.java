/*
 * Gives static appearance specs for a preflight status widget made of a status text and a color
 * indicator image. getMainAppearance returns the layout spec, and getElementAppearances returns
 * the two child specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * Appearance specs for the preflight status widget
 * @see Appearance
 * @see ViewAppearance
 * @see BaseWidgetAppearances
 */
public class PreflightStatusAppearances extends BaseWidgetAppearances {
    /**
     * The literal "SAFE TO FLY  (GPS)" keeps its two spaces. 19 + 200 = 219 and 5 + 23 = 28, both
     * below the main spec's 238 and 33.
     */
    private static final TextAppearance statusTextAppearance =
            new TextAppearance(19, 5, 200, 23, R.id.textview_preflight_status,
                                        "SAFE TO FLY  (GPS)", "Roboto-Regular");
    /**
     * Same four numbers as mainAppearance (0, 0, 238, 33); only the resource differs, a view id
     * rather than a layout.
     */
    private static final ViewAppearance colorIndicatorAppearance =
            new ViewAppearance(0, 0, 238, 33, R.id.imageview_preflight_color_indicator);

    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 238, 33, R.layout.widget_preflight_status);

    /**
     * Text spec before indicator spec. The main spec is not listed here, and the same array
     * instance is returned on each call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{statusTextAppearance, colorIndicatorAppearance};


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
