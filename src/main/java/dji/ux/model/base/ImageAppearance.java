package dji.ux.model.base;

/**
 * The appearance of an image view.
 */
public class ImageAppearance extends ViewAppearance {

    /**
     * idRes is the image view's id.
     */
    public ImageAppearance(int x, int y, int width, int height, int idRes) {
        super(x, y, width, height, idRes);
    }
}
