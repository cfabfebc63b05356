package dji.ux.model.base;

/**
 * The appearance of a text view, with the sample text it was designed for and its font.
 */
public class TextAppearance extends ViewAppearance {

    private final String sampleText;
    private final String fontName;

    /**
     * sampleText is the text the box was sized for, not text that is shown.
     */
    public TextAppearance(int x, int y, int width, int height, int idRes, String sampleText, String fontName) {
        super(x, y, width, height, idRes);
        this.sampleText = sampleText;
        this.fontName = fontName;
    }
}
