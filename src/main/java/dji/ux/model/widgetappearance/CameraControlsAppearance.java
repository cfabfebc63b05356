/*
 * Describes a 50 by 100 camera-controls layout and where its two 40 by 40 image elements sit; the
 * base class reads both specs through the two getters.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * Appearance specs for the camera controls (menu and exposure buttons). The origin is 0, 0 and the size is 50 by 100.
 */
public class CameraControlsAppearance extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 50, 100, R.layout.widget_camera_controls);

    /**
     * The menu image is 5 in from the left and top, so 5 + 40 + 5 fills the width of 50.
     */
    private static final ImageAppearance menuAppearance =
            new ImageAppearance(5, 5, 40, 40, R.id.widget_camera_menu_background);

    /**
     * Starting at y 55 leaves a gap of 10 under the menu (5 + 40 = 45) and a bottom margin of 5,
     * since 55 + 40 + 5 = 100.
     */
    private static final ImageAppearance exposureStatusAppearance =
            new ImageAppearance(5, 55, 40, 40, R.id.widget_camera_exposure_status_background);

    private static final Appearance[] elementAppearances =
            new Appearance[]{menuAppearance, exposureStatusAppearance};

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
