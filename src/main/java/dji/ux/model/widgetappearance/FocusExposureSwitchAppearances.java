/*
 * Describes a 35 by 35 focus/exposure switch with a single foreground image element; the getters
 * hand both specs to the base class.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * Appearance specs for the focus and exposure switch. The origin is 0, 0 and the size is 35 by 35.
 */
public class FocusExposureSwitchAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 35, 35, R.layout.widget_focus_exposure_switch);

    /**
     * Same origin and size as the main view, so the image covers the whole switch.
     */
    private static final ImageAppearance foregroundImageAppearance =
            new ImageAppearance(0, 0, 35, 35, R.id.image_button_foreground);

    /**
     * The array is static and returned as is, so every instance and caller shares this one array.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{foregroundImageAppearance};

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
