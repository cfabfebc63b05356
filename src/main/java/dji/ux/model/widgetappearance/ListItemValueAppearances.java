/*
 * Supplies static appearance specs for a list row that shows a title with an icon, a value with an
 * icon, an arrow and a divider. It shares the list_item_view layout and the main-spec numbers with
 * ListItemColorWaveformAppearances. The two getters return the layout spec and the six child
 * specs.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

public class ListItemValueAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(594, -226, 212, 42, R.layout.list_item_view);

    private static final ViewAppearance titleIconAppearance =
            new ViewAppearance(613, -220, 30, 30, R.id.list_item_title_icon);

    /**
     * Matches ListItemColorWaveformAppearances' title except for the third number (111 there 85)
     * and the text "SD/Liveview Looks".
     */
    private static final TextAppearance titleAppearance =
            new TextAppearance(604, -214, 111, 18, R.id.list_item_title, "SD/Liveview Looks", "Roboto-Regular");

    private static final ViewAppearance valueIconAppearance =
            new ViewAppearance(754, -220, 30, 30, R.id.list_item_value_icon);

    /**
     * 699 + 85 = 784, the same sum as valueIconAppearance's 754 + 30. Both value specs also share
     * the second number with their title counterparts (-214 and -220).
     */
    private static final TextAppearance valueAppearance =
            new TextAppearance(699, -214, 85, 18, R.id.list_item_value, "BlackAndWhite", "Roboto-Regular");

    /**
     * 791 + 6 = 797, which stays under the main spec's 594 + 212 = 806.
     */
    private static final ViewAppearance arrowAppearance =
            new ViewAppearance(791, -210, 6, 10, R.id.list_item_arrow);

    /**
     * Same four numbers as the divider spec in ListItemColorWaveformAppearances.
     */
    private static final ViewAppearance dividerAppearance =
            new ViewAppearance(594, -185, 212, 1, R.id.list_item_divider);

    /**
     * Six child specs in this order, with the main spec excluded. The one static array is returned
     * on every call.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{titleIconAppearance, titleAppearance, valueIconAppearance, valueAppearance, arrowAppearance, dividerAppearance};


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
