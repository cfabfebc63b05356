/*
 * Supplies static appearance specs for a remote-controller video signal widget, a video icon image
 * next to a signal image. The two getters return the layout spec and the two child specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

public class RcVideoSignalAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(200, 666, 38, 22, R.layout.widget_rc_video_signal);

    private static final ImageAppearance videoIconAppearance =
            new ImageAppearance(205, 670, 13, 15, R.id.imageview_rc_video_icon);

    /**
     * 205 + 13 = 218 leaves 3 before this spec's 221, and 221 + 14 = 235 stays under the main
     * spec's 200 + 38 = 238.
     */
    private static final ImageAppearance videoSignalAppearance =
            new ImageAppearance(221, 674, 14, 11, R.id.imageview_rc_video_signal);

    /**
     * Icon before signal, without the main spec. The same array is returned on each call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{videoIconAppearance, videoSignalAppearance};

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
