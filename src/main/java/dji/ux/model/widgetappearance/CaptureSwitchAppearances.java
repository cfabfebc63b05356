/*
 * Defines static appearance specs for a capture switch layout: a switch image plus a picture icon
 * and a video icon, served through the two BaseWidgetAppearances getters. The child specs and the
 * layout spec are kept apart, one per getter.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

public class CaptureSwitchAppearances extends BaseWidgetAppearances {
    /**
     * All four specs in this class use a negative second number (-215, -229, -229, -230), and
     * these are kept as given.
     */
    private static final ImageAppearance switchAppearance =
            new ImageAppearance(2027, -215, 40, 20, R.id.switch_button);

    private static final ImageAppearance pictureIconAppearance =
            new ImageAppearance(2025, -229, 10, 8, R.id.imageview_picture_icon);

    private static final ImageAppearance videoIconAppearance =
            new ImageAppearance(2057, -229, 11, 7, R.id.imageview_video_icon);

    private static final ViewAppearance mainAppearance =
            new ViewAppearance(2025, -230, 44, 36, R.layout.widget_capture_switch);

    /**
     * Lists only the child specs, switch first. mainAppearance is returned on its own, and this
     * same array instance is handed out on every call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{switchAppearance, pictureIconAppearance, videoIconAppearance};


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
