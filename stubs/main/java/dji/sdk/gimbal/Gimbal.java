// Stand-in for the drone SDK: the product's gimbal.
// It can pitch and yaw, keeps the last rotation asked of it and answers success.
package dji.sdk.gimbal;

import java.util.EnumMap;
import java.util.Map;

import dji.common.gimbal.CapabilityKey;
import dji.common.gimbal.Rotation;
import dji.common.util.CommonCallbacks;
import dji.common.util.DJIParamCapability;
import dji.sdk.base.BaseComponent;

/**
 * ジンバル。
 */
public class Gimbal extends BaseComponent {

    private final Map<CapabilityKey, DJIParamCapability> capabilities = new EnumMap<>(CapabilityKey.class);
    private volatile Rotation lastRotation;

    public Gimbal() {
        for (CapabilityKey key : CapabilityKey.values()) {
            this.capabilities.put(key, new DJIParamCapability(key != CapabilityKey.ADJUST_ROLL));
        }
    }

    public Map<CapabilityKey, DJIParamCapability> getCapabilities() {
        return this.capabilities;
    }

    public void rotate(Rotation rotation, CommonCallbacks.CompletionCallback callback) {
        this.lastRotation = rotation;
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * The last rotation asked of the gimbal, or null.
     */
    public Rotation getLastRotation() {
        return this.lastRotation;
    }
}
