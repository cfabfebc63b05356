/*
 * Dialog that shows on or off according to whether the vision positioning sensor is in use,
 * requested from the DJI key once when the view is created; if the request fails, it shows a
 * "cannot get" message instead. The result arrives through callbacks after the view has been
 * returned.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dji.common.error.DJIError;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.simple.Log;

/**
 * ビジョンセンサの使用状態を表示するダイアログ。
 */
public final class VisionDialog extends DialogFragment {

    private static final String TAG = VisionDialog.class.getName();

    static VisionDialog newInstance() {
        return new VisionDialog();
    }

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vision, container, false);

        final TextView stateText = view.findViewById(R.id.state);
        // The text changes go through post so they run on the view's UI thread, whichever thread
        // delivers the result.
        final Consumer<Boolean> onSuccess = isBeingUsed -> stateText.post(() -> stateText.setText(isBeingUsed ? R.string.on : R.string.off)); // 状態の表示を更新。
        final Consumer<DJIError> onFailure = djiError -> {
            Log.w(TAG, "Checking whether vision positioning sensor is being used failed: " + djiError);
            stateText.post(() -> stateText.setText(R.string.getting_unsupported)); // 取得できない旨を表示。
        };

        // 状態の表示。
        final ValueListener stateListener = ValueListeners.make(
                Boolean.class,
                onSuccess,
                onFailure
        );
        // The view is returned before any result arrives, so the text shows its layout default
        // until a callback posts an update.
        DjiWrappers.getValue(DjiKeys.IS_VISION_POSITIONING_SENSOR_BEING_USED, stateListener);

        return view;
    }

}
