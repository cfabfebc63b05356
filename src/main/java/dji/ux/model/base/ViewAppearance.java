package dji.ux.model.base;

/**
 * The appearance of a view, or of a widget's whole layout when it is the main appearance.
 */
public class ViewAppearance extends Appearance {

    private final int resId;

    /**
     * @param resId the view's id, or the layout's for a main appearance
     */
    public ViewAppearance(int x, int y, int width, int height, int resId) {
        super(x, y, width, height);
        this.resId = resId;
    }

    /**
     * A layout id for a main appearance, otherwise a view id.
     */
    public int getResId() {
        return resId;
    }
}
