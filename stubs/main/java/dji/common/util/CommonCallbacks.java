// Stand-in for the drone SDK: the callbacks of component methods.
package dji.common.util;

import dji.common.error.DJIError;

/**
 * 完了コールバック。
 */
public final class CommonCallbacks {

    private CommonCallbacks() {
    }

    /**
     * 値を伴う完了。
     */
    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }

    /**
     * 完了。成功なら null を受け取る。
     */
    public interface CompletionCallback {
        void onResult(DJIError error);
    }
}
