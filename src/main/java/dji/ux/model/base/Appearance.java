package dji.ux.model.base;

/**
 * One entry of a widget's appearance table: where a view or layout lies, in the design's
 * coordinates.
 */
public abstract class Appearance {

    /**
     * These are in the design's units. For example, the SSD cell's capacity value sits at 120, 42.
     */
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;

    protected Appearance(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
