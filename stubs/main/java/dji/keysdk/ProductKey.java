// Stand-in for the drone SDK: keys of the connected product's values.
package dji.keysdk;

/**
 * 製品のキー。
 */
public class ProductKey extends DJIKey {

    public static final String CONNECTION = "CONNECTION";
    public static final String HAS_REMOTE_CONTROLLER = "HAS_REMOTE_CONTROLLER";

    private ProductKey(String paramKey) {
        super(paramKey);
    }

    public static ProductKey create(String paramKey) {
        return new ProductKey(paramKey);
    }
}
