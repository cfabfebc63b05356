// Stand-in for the drone SDK: the answer to KeyManager.performAction.
package dji.keysdk.callback;

import dji.common.error.DJIError;

/**
 * アクション実行の結果。
 */
public interface ActionCallback {
    void onSuccess();

    void onFailure(DJIError error);
}
