package dji.ux.model.base;

/**
 * A widget's appearance table: its main appearance (the layout) and those of its elements.
 */
public abstract class BaseWidgetAppearances {

    public abstract Appearance[] getElementAppearances();

    /**
     * Its resId is a layout, which FrameLayoutWidget inflates.
     */
    public abstract ViewAppearance getMainAppearance();
}
