/*
 * Provides static appearance specs for a seek bar layout made of a track, a thumb, a disabled
 * thumb, a recommended-value bar and three texts (minimum, current, maximum). getMainAppearance
 * returns the layout spec, and getElementAppearances returns the seven child specs.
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
 * Appearance specs for the seek bar
 * @see Appearance
 * @see ViewAppearance
 * @see BaseWidgetAppearances
 */
public class SeekBarAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 210, 46, R.layout.seek_bar);

    /**
     * The minimum and maximum texts share the second number 25 and the fourth number 11, with the
     * literals "320" and "32000".
     */
    private static final TextAppearance minValueAppearance =
            new TextAppearance(0, 25, 22, 11, R.id.textview_min_value, "320", "Roboto-Medium");

    private static final TextAppearance valueAppearance =
            new TextAppearance(12, 4, 44, 19, R.id.textview_value, "32000", "Roboto-Medium");

    private static final TextAppearance maxValueAppearance =
            new TextAppearance(178, 25, 32, 11, R.id.textview_max_value, "32000", "Roboto-Medium");

    private static final ImageAppearance thumbAppearance =
            new ImageAppearance(34, 24, 16, 16, R.id.imageview_thumb);

    /**
     * Both thumb specs share one midpoint: 34 + 16 / 2 and 37 + 10 / 2 both give 42, and 24 + 16 /
     * 2 and 27 + 10 / 2 both give 32.
     */
    private static final ImageAppearance thumbDisabledAppearance =
            new ImageAppearance(37, 27, 10, 10, R.id.imageview_thumb_disable);

    /**
     * 100 equals the track's 27 + 146 / 2, and its 27 matches the disabled thumb's second number.
     */
    private static final ImageAppearance recommendedBarAppearance =
            new ImageAppearance(100, 27, 2, 12, R.id.imageview_recommended_bar);

    /**
     * 27 + 146 = 173, five below the max text's 178.
     */
    private static final ImageAppearance trackAppearance =
            new ImageAppearance(27, 31, 146, 4, R.id.imageview_track);

    /**
     * Image specs come first, then the three texts. The main spec is excluded, and the same array
     * is returned on each call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{thumbAppearance, thumbDisabledAppearance, recommendedBarAppearance,
                    trackAppearance, minValueAppearance, valueAppearance, maxValueAppearance};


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
