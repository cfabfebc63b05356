package jp.solleria.android.hec.drone.dji;

import android.graphics.PointF;
import android.support.annotation.Nullable;

import dji.common.error.DJIError;

import jp.solleria.android.function.Consumer;

/**
 * ドローンの操作
 */
final class DroneOperations {

    /**
     * 指定位置にフォーカスを合わせる。
     *
     * @param x       画面の左端を 0、右端を 1 とする位置
     * @param y       画面の上端を 0、下端を 1 とする位置
     * @param onError 失敗時の処理
     */
    static void focus(float x, float y, @Nullable Consumer<DJIError> onError) {
        // The point is passed on as given, with no clamping to the 0 to 1 range. The text labels
        // the operation in the callback.
        DjiWrappers.setValue(DjiKeys.FOCUS_TARGET, new PointF(x, y), OperationCallback.make("Focusing on (" + x + ", " + y + ")", onError));
    }

    /**
     * 着陸する。
     *
     * @param onStarted 着陸を始めたときの処理
     * @param onError   失敗時の処理
     */
    static void land(@Nullable Runnable onStarted, @Nullable Consumer<DJIError> onError) {
        // Both the start handler and the error handler go to the one callback.
        DjiWrappers.performAction(DjiKeys.START_LANDING, OperationCallback.make(onStarted, onError));
    }

    /**
     * 帰還する。
     *
     * @param onStarted 帰還を始めたときの処理
     * @param onError   失敗時の処理
     */
    static void goHome(@Nullable Runnable onStarted, @Nullable Consumer<DJIError> onError) {
        DjiWrappers.performAction(DjiKeys.START_GO_HOME, OperationCallback.make(onStarted, onError));
    }

    /**
     * 着陸をやめる。
     */
    static void stopLand() {
        // Only a label is given, so a failure has no handler of the caller.
        DjiWrappers.performAction(DjiKeys.CANCEL_LANDING, OperationCallback.make("Cancelling landing"));
    }

    /**
     * 帰還をやめる。
     */
    static void stopGoHome() {
        DjiWrappers.performAction(DjiKeys.CANCEL_GO_HOME, OperationCallback.make("Cancelling going home"));
    }

    /**
     * デジタルズームの倍率を変える。
     *
     * @param factor  倍率
     * @param onError 失敗時の処理
     */
    static void digitalZoom(float factor, @Nullable Consumer<DJIError> onError) {
        DjiWrappers.setValue(DjiKeys.DIGITAL_ZOOM_FACTOR, factor, OperationCallback.make("Digital zoom to " + factor, onError));
    }

    /**
     * 光学ズームの焦点距離を変える。
     *
     * @param focalLength 焦点距離 (SDK の単位、0.1 mm)
     * @param onError     失敗時の処理
     */
    static void opticalZoom(int focalLength, @Nullable Consumer<DJIError> onError) {
        // The value is in units of 0.1 mm, so 240 asks for 24 mm.
        DjiWrappers.setValue(DjiKeys.OPTICAL_ZOOM_FOCAL_LENGTH, focalLength, OperationCallback.make("Optical zoom to " + focalLength, onError));
    }
}
