/*
 * A fixed appearance table for the SSD status cell, in a 240 by 60 design. The main appearance
 * names the layout that FrameLayoutWidget inflates. Seven element appearances place its views in
 * three rows, at y 0, 22 and 42. Every entry is static, so all instances return the same objects
 * and the same array.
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
 * Appearance specs for the SSD status cell. The origin is 0, 0 and the size is 240 by 60.
 */
public class CameraConfigSSDAppearances extends BaseWidgetAppearances {
    private static final ViewAppearance mainAppearance =
            new ViewAppearance(0, 0, 240, 60, R.layout.widget_camera_config_ssd);

    private static final ImageAppearance ssdIconAppearance =
            new ImageAppearance(0, 0, 20, 20, R.id.ssd_icon);

    /**
     * Clip info spans x 24 to 214, between the SSD icon at 0 to 20 and the status icon at 220 to
     * 240 on the first row.
     */
    private static final TextAppearance clipInfoAppearance =
            new TextAppearance(24, 2, 190, 16, R.id.ssd_clip_info_tv, "A001C0001 Standard", "Roboto-Regular");

    private static final ImageAppearance statusIconAppearance =
            new ImageAppearance(220, 0, 20, 20, R.id.ssd_status_icon);

    private static final TextAppearance formatInfoAppearance =
            new TextAppearance(0, 22, 240, 16, R.id.ssd_format_info, "4K/29.97", "Roboto-Regular");

    /**
     * The status text has exactly the same rectangle as the format text, so the two share one slot
     * on the second row.
     */
    private static final TextAppearance statusInfoAppearance =
            new TextAppearance(0, 22, 240, 16, R.id.ssd_status_info, "SSD Full", "Roboto-Regular");

    /**
     * The capacity title and value split the third row into two halves 120 wide, from 0 to 120 and
     * from 120 to 240.
     */
    private static final TextAppearance capacityTitleAppearance =
            new TextAppearance(0, 42, 120, 16, R.id.ssd_capacity_title, "Capacity", "Roboto-Regular");

    private static final TextAppearance capacityValueAppearance =
            new TextAppearance(120, 42, 120, 16, R.id.ssd_capacity_value, "512G", "Roboto-Medium");

    /**
     * getElementAppearances returns the elements in this order. The array holds only the seven
     * element entries, not the main appearance.
     */
    private static final Appearance[] elementAppearances =
            new Appearance[]{ssdIconAppearance, clipInfoAppearance, statusIconAppearance, formatInfoAppearance, statusInfoAppearance, capacityTitleAppearance, capacityValueAppearance};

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
