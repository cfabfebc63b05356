/*
 * Declares static appearance specs for a radar layout: four forward segments, four backward
 * segments, one left and one right image, an arrow and a distance text for each of those four
 * sides, a disabled image for forward and for backward, and an avoid_up image. All 21 child specs
 * go into elementAppearances. The layout-level spec is returned separately by getMainAppearance.
 */
package dji.ux.model.widgetappearance;

import android.support.annotation.NonNull;

import dji.ux.R;
import dji.ux.model.base.Appearance;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.model.base.ImageAppearance;
import dji.ux.model.base.TextAppearance;
import dji.ux.model.base.ViewAppearance;

public class RadarAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 1315, 658, R.layout.widget_radar);

    /**
     * The forward segments chain by their first and third numbers. 389 + 160 = 549 passes
     * forward1's 539 by 10. 539 + 120 = 659 meets forward2 exactly. 659 + 120 = 779 passes
     * forward3's 767 by 12.
     */
    private static final ImageAppearance radarForward0Appearance =
            new ImageAppearance(389, 30, 160, 60, R.id.radar_forward_0);

    private static final ImageAppearance radarForward1Appearance =
            new ImageAppearance(539, 30, 120, 60, R.id.radar_forward_1);

    private static final ImageAppearance radarForward2Appearance =
            new ImageAppearance(659, 30, 120, 60, R.id.radar_forward_2);

    private static final ImageAppearance radarForward3Appearance =
            new ImageAppearance(767, 30, 160, 60, R.id.radar_forward_3);

    private static final ImageAppearance forwardArrowAppearance =
            new ImageAppearance(642, 70, 30, 30, R.id.forward_arrow);

    /**
     * All four distance texts share 130, 50, the literal "24.6 FT" and Roboto-Medium; only the
     * first two numbers and the id differ.
     */
    private static final TextAppearance forwardDistanceAppearance =
            new TextAppearance(592, 100, 130, 50, R.id.forward_distance, "24.6 FT", "Roboto-Medium");

    /**
     * Starts at forward0's 389, and 389 + 538 = 927 is the same sum as forward3's 767 + 160.
     */
    private static final ImageAppearance forwardDisabledAppearance =
            new ImageAppearance(389, 10, 538, 60, R.id.radar_forward_disabled);

    /**
     * 316 + 205 = 521 passes backward1's 501 by 20. 501 + 155 = 656 meets backward2 exactly. 656 +
     * 155 = 811 passes backward3's 794 by 17.
     */
    private static final ImageAppearance radarBackward0Appearance =
            new ImageAppearance(316, 530, 205, 98, R.id.radar_backward_0);

    private static final ImageAppearance radarBackward1Appearance =
            new ImageAppearance(501, 530, 155, 98, R.id.radar_backward_1);

    private static final ImageAppearance radarBackward2Appearance =
            new ImageAppearance(656, 530, 155, 98, R.id.radar_backward_2);

    private static final ImageAppearance radarBackward3Appearance =
            new ImageAppearance(794, 530, 205, 98, R.id.radar_backward_3);

    /**
     * Shares 642 with the forward arrow and 530 with the backward segments.
     */
    private static final ImageAppearance backwardArrowAppearance =
            new ImageAppearance(642, 530, 30, 30, R.id.backward_arrow);

    private static final TextAppearance backwardDistanceAppearance =
            new TextAppearance(592, 480, 130, 50, R.id.backward_distance, "24.6 FT", "Roboto-Medium");

    /**
     * Starts at backward0's 316, and 316 + 683 = 999 equals backward3's 794 + 205.
     */
    private static final ImageAppearance backwardDisabledAppearance =
            new ImageAppearance(316, 530, 683, 98, R.id.radar_backward_disabled);

    /**
     * Its 30 mirrors the right image: 1140 + 145 = 1285, which is the main spec's 1315 minus 30.
     */
    private static final ImageAppearance radarLeftAppearance =
            new ImageAppearance(30, 204, 145, 250, R.id.radar_left);

    /**
     * 135 + 30 = 165, the first number of leftDistanceAppearance.
     */
    private static final ImageAppearance leftArrowAppearance =
            new ImageAppearance(135, 314, 30, 30, R.id.left_arrow);

    private static final TextAppearance leftDistanceAppearance =
            new TextAppearance(165, 304, 130, 50, R.id.left_distance, "24.6 FT", "Roboto-Medium");

    private static final ImageAppearance radarRightAppearance =
            new ImageAppearance(1140, 204, 145, 250, R.id.radar_right);

    private static final ImageAppearance rightArrowAppearance =
            new ImageAppearance(1150, 314, 30, 30, R.id.right_arrow);

    /**
     * 1020 + 130 = 1150, the first number of rightArrowAppearance.
     */
    private static final TextAppearance rightDistanceAppearance =
            new TextAppearance(1020, 304, 130, 50, R.id.right_distance, "24.6 FT", "Roboto-Medium");

    /**
     * 582 + 150 / 2 = 657, the same value as the forward arrow's 642 + 30 / 2 and the backward
     * arrow's.
     */
    private static final ImageAppearance avoidUpAppearance =
            new ImageAppearance(582, 254, 150, 150, R.id.avoid_up);

    /**
     * Ordered forward, backward, left, right, then avoid_up, with the main spec excluded. Every
     * call returns this one static array.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{radarForward0Appearance, radarForward1Appearance,
                    radarForward2Appearance, radarForward3Appearance, forwardArrowAppearance,
            forwardDistanceAppearance, forwardDisabledAppearance, radarBackward0Appearance,
            radarBackward1Appearance, radarBackward2Appearance, radarBackward3Appearance,
            backwardArrowAppearance, backwardDistanceAppearance, backwardDisabledAppearance,
            radarLeftAppearance, leftArrowAppearance, leftDistanceAppearance, radarRightAppearance,
            rightArrowAppearance, rightDistanceAppearance, avoidUpAppearance};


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
