// Stand-in for the drone SDK: the answer to KeyManager.setValue.
package dji.keysdk.callback;

import dji.common.error.DJIError;

/**
 * 値設定の結果。
 */
public interface SetCallback {
    void onSuccess();

    void onFailure(DJIError error);
}
