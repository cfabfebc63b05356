/*
 * Describes a 50 by 35 AF/MF toggle made of a full-size background image and three text elements
 * on one row. The three texts share y 10, height 14 and the string "Roboto-Medium".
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
 * Appearance specs for the focus mode (AF/MF) toggle. The origin is 0, 0 and the size is 50 by 35.
 */
public class FocusModeAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 50, 35, R.layout.widget_focus_mode);

    private static final ImageAppearance backgroundAppearance =
            new ImageAppearance(0, 0, 50, 35, R.id.image_button_background);

    /**
     * The texts abut with no gap: AF spans x 6 to 22, the separator 22 to 28 and MF 28 to 44. That
     * leaves 6 free at each side of the 50-wide view.
     */
    private static final TextAppearance afTextAppearance =
            new TextAppearance(6, 10, 16, 14, R.id.textview_camera_control_af, "AF", "Roboto-Medium");

    private static final TextAppearance separatorAppearance =
            new TextAppearance(22, 10, 6, 14, R.id.textview_camera_control_separator, "/", "Roboto-Medium");

    private static final TextAppearance mfTextAppearance =
            new TextAppearance(28, 10, 16, 14, R.id.textview_camera_control_mf, "MF", "Roboto-Medium");

    /**
     * The background is listed before the three texts.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{backgroundAppearance, afTextAppearance, separatorAppearance, mfTextAppearance};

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
