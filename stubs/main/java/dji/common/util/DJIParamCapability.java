// Stand-in for the drone SDK: whether a component supports one capability.
package dji.common.util;

/**
 * 機能の有無。
 */
public class DJIParamCapability {

    private final boolean supported;

    public DJIParamCapability(boolean supported) {
        this.supported = supported;
    }

    public boolean isSupported() {
        return this.supported;
    }
}
