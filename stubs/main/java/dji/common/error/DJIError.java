// Stand-in for the drone SDK: an error reported to a callback.
package dji.common.error;

/**
 * SDK のエラー。
 */
public class DJIError {

    public static final DJIError COMMON_TIMEOUT = new DJIError("Execution of this process has timed out.");

    private final String description;

    public DJIError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        return this.description;
    }
}
