/*
 * Supplies static appearance specs for an RTK status panel: a title, an open switch, content and
 * description layouts, a separator, an OK element and an error element. Every spec here is a plain
 * ViewAppearance. getMainAppearance returns the layout spec, and getElementAppearances returns the
 * seven child specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ViewAppearance;

/**
 * RTK status View
 */

public class RtkStatusPanelAppearances extends BaseWidgetAppearances {

    private static final ViewAppearance titleAppearance =
            new ViewAppearance(215, 135, 500, 50, R.id.rtk_title);

    private static final ViewAppearance openSwitchAppearance =
            new ViewAppearance(1065, 140, 80, 40, R.id.rtk_open_switch);

    /**
     * Content and description specs share 195, 960 and 560; only the first number differs (205
     * against 195).
     */
    private static final ViewAppearance contentLayoutAppearance =
            new ViewAppearance(205, 195, 960, 560, R.id.rtk_content_ly);

    private static final ViewAppearance descLayoutAppearance =
            new ViewAppearance(195, 195, 960, 560, R.id.rtk_desc_ly);

    /**
     * Shares 185 and 1000 with mainAppearance and dialogOkAppearance. Its 755 is one above the OK
     * spec's 754.
     */
    private static final ViewAppearance dialogSeparatorAppearance =
            new ViewAppearance(185, 755, 1000, 1, R.id.rtk_dialog_separator);

    /**
     * 754 + 69 = 823, two below the main spec's 125 + 700 = 825.
     */
    private static final ViewAppearance dialogOkAppearance =
            new ViewAppearance(185, 754, 1000, 69, R.id.rtk_dialog_ok);

    private static final ViewAppearance errorAppearance =
            new ViewAppearance(265, 704, 960, 69, R.id.rtk_error);

    private static final ViewAppearance mainAppearance =
            new ViewAppearance(185, 125, 1000, 700, R.layout.rtk_status_panel);

    /**
     * Seven child specs in this order; the main spec is returned separately, and this array
     * instance is reused on every call.
     */
    private static final Appearance[] elementAppearances = new Appearance[]{
            titleAppearance,
            openSwitchAppearance,
            contentLayoutAppearance,
            descLayoutAppearance,
            dialogSeparatorAppearance,
            dialogOkAppearance,
            errorAppearance
    };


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
