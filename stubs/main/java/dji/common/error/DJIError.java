// Stand-in for the drone SDK: an error reported to a callback.
package dji.common.error;

/**
 * SDK のエラー。
 */
public class DJIError {

    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
