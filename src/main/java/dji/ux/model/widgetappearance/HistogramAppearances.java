/*
 * Describes a 190 by 110 histogram whose chart covers the whole view, with a 20 by 20 close button
 * in the top-right corner.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.ViewAppearance;

/**
 * Appearance specs for the histogram. The origin is 0, 0 and the size is 190 by 110.
 */
public class HistogramAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 190, 110, R.layout.widget_histogram);

    private static final ViewAppearance chartAppearance =
            new ViewAppearance(0, 0, 190, 110, R.id.fpv_camera_chart_line);

    /**
     * x 170 plus width 20 ends at 190, the right edge of the view, and y 0 puts the button at the
     * top.
     */
    private static final ImageAppearance closeButtonAppearance =
            new ImageAppearance(170, 0, 20, 20, R.id.close_btn);

    /**
     * Only the chart and the close button are listed as elements.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{chartAppearance, closeButtonAppearance};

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
