package jp.solleria.android.hec.drone.dji;

import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.SetCallback;

/**
 * 各種動作のコールバック
 */
interface OperationCallback extends SetCallback, ActionCallback {

    /**
     * TAG is initialized by calling this method, so reading TAG runs interface initialization.
     */
    static String createTag() {
        return OperationCallback.class.getName();
    }

    String TAG = createTag();

}
