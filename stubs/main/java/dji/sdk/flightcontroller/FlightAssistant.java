// Stand-in for the drone SDK: the flight controller's assistant, keeping its own switches.
package dji.sdk.flightcontroller;

import dji.common.util.CommonCallbacks;

/**
 * フライトアシスタント。衝突回避と視覚補助測位の有効無効を持つ (初めは無効)。
 */
public class FlightAssistant {

    private volatile boolean collisionAvoidanceEnabled;
    private volatile boolean visionAssistedPositioningEnabled;

    public void getCollisionAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        callback.onSuccess(this.collisionAvoidanceEnabled);
    }

    public void setCollisionAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        this.collisionAvoidanceEnabled = enabled;
        if (callback != null) {
            callback.onResult(null);
        }
    }

    public void getVisionAssistedPositioningEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        callback.onSuccess(this.visionAssistedPositioningEnabled);
    }

    public void setVisionAssistedPositioningEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        this.visionAssistedPositioningEnabled = enabled;
        if (callback != null) {
            callback.onResult(null);
        }
    }
}
