/*
 * Supplies static appearance specs for an expandable child row made of a value text and a seek
 * bar. The layout-level spec comes from getMainAppearance and the two child specs from
 * getElementAppearances.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

public class ExpandableChildSeekBarAppearances extends BaseWidgetAppearances {


    private static final TextAppearance valueTextAppearance =
            new TextAppearance(1613, 222, 66, 16, R.id.expandable_child_sb_tv, "16000k", "Roboto-Regular");

    /**
     * Its second number fits the others: 238 is the text spec's 222 plus its 16, and 238 + 26 =
     * 264 equals the main spec's 222 + 42.
     */
    private static final ViewAppearance seekBarAppearance =
            new ViewAppearance(1556, 238, 180, 26, R.id.expandable_child_sb);

    private static final ViewAppearance mainAppearance =
            new ViewAppearance(1540, 222, 212, 42, R.layout.expandable_view_child_seekbar);
    /**
     * Holds the two child specs, text before seek bar. The main spec is left out and returned
     * separately.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{valueTextAppearance, seekBarAppearance};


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
