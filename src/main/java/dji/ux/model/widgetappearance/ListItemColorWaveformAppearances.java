/*
 * Supplies static appearance specs for a list row with a "Color Waveform" title, a switch button
 * and a divider. Its main spec uses the same list_item_view layout and the same numbers as the
 * main spec in ListItemValueAppearances. The two getters return the layout spec and the three
 * child specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

public class ListItemColorWaveformAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(594, -226, 212, 42, R.layout.list_item_view);

    private static final TextAppearance titleAppearance =
            new TextAppearance(604, -214, 85, 18, R.id.list_item_title, "Color Waveform", "Roboto-Regular");

    private static final ViewAppearance switchButtonAppearance =
            new ViewAppearance(752, -216, 41, 21, R.id.list_item_value_switch_button);

    /**
     * -226 + 42 = -184 is the main spec's end value, and this divider's -185 plus its own 1
     * reaches it. Its 594 and 212 repeat the main spec's.
     */
    private static final ViewAppearance dividerAppearance =
            new ViewAppearance(594, -185, 212, 1, R.id.list_item_divider);

    /**
     * Holds three child specs in the order title, switch, divider. The main spec is not included,
     * and the same array is returned on each call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{titleAppearance, switchButtonAppearance, dividerAppearance};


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
