// Stand-in for the drone SDK: the answer to KeyManager.getValue.
package dji.keysdk.callback;

import dji.common.error.DJIError;

/**
 * 値取得の結果。
 */
public interface GetCallback {
    void onSuccess(Object value);

    void onFailure(DJIError error);
}
