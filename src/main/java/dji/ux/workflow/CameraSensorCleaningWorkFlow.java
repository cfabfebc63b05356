/*
 * Drives a camera sensor cleaning dialog from the cleaning state that the camera reports. initKey
 * registers the state key, transformValue stores each new value, and updateWidget passes it to
 * updateSensorCleaningDialog. That method shows the dialog for any active state, or closes it for
 * UNKNOWN and IDLE. One dialog is built in showImgDlg and refilled per state by updateViews, and
 * its buttons send start or exit actions through KeyManager; the camera then answers with new
 * states. The stored state is shared by the update path and the right-button handler.
 */
package dji.ux.workflow;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.SimpleFrameLayoutWidget;
import dji.ux.internal.ImageDialog;

public class CameraSensorCleaningWorkFlow extends SimpleFrameLayoutWidget {

    /**
     * The one dialog instance. It is null until showImgDlg builds it and again after hideImgDlg
     * dismisses it, so the next showImgDlg builds a fresh one.
     */
    private ImageDialog dedustingDialog = null;

    /**
     * Last value received for the state key. Both updateWidget and the right button read it, so
     * the button acts on the latest reported state.
     */
    private SettingsDefinitions.SensorCleaningState sensorCleaningState;
    private DJIKey sensorCleaningStateKey;

    public CameraSensorCleaningWorkFlow(Context context) {
        this(context, null, 0);
    }

    public CameraSensorCleaningWorkFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSensorCleaningWorkFlow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Exit sensor cleaning mode
     */
    public static void exitSensorCleaningMode() {
        // Without a KeyManager instance no action can be sent, so the call does nothing.
        if (KeyManager.getInstance() == null) return;
        // The method returns before the camera answers, and a failure is only logged; the UI
        // changes only when the camera reports a new state.
        KeyManager.getInstance()
                .performAction(CameraKey.create(CameraKey.EXIT_SENSOR_CLEANING_MODE),
                        new ActionCallback() {

                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure(@NonNull DJIError error) {
                                DJILog.d("OldFrameLayout",
                                        "Failed to exit sensor cleaning mode: " + error.getDescription());
                            }
                        });
    }

    /**
     * Closes the dialog before asking the camera to leave cleaning mode. The cancel button, the
     * done button, detaching from the window and an IDLE state in updateViews all end here.
     */
    private void finishCleaning() {
        hideImgDlg();
        exitSensorCleaningMode();
    }

    private void hideImgDlg() {
        // Only a dialog that is showing is dismissed and dropped. One that exists but is not
        // showing is kept and reused by the next showImgDlg.
        if (dedustingDialog != null && dedustingDialog.isShowing()) {
            dedustingDialog.dismiss();
            dedustingDialog = null;
        }
    }

    private void updateSensorCleaningDialog(SettingsDefinitions.SensorCleaningState state) {
        // A null state, as before any value has arrived, leaves the dialog as it is.
        if (state == null) return;

        // IDLE, like UNKNOWN, only closes a dialog that is showing: the camera is out of the
        // workflow, so no dialog is shown and no exit is sent.
        if (state != SettingsDefinitions.SensorCleaningState.UNKNOWN
                && state != SettingsDefinitions.SensorCleaningState.IDLE) {
            showImgDlg(state);
        } else {
            hideImgDlg();
        }
    }

    private void updateViews(SettingsDefinitions.SensorCleaningState state) {
        // The dialog must already be built and shown; showImgDlg calls this only after show(), so
        // it fills the visible dialog.
        if (dedustingDialog == null || !dedustingDialog.isShowing()) {
            return;
        }
        // Each state sets the same title and shows the text below the image, then picks its own
        // tutorial text, image and buttons. For example, READY shows tutorial 3 with cancel and
        // start, and that start button is what sends START_SENSOR_CLEANING.
        if (state == SettingsDefinitions.SensorCleaningState.INITIATING) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_1));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_1);
            dedustingDialog.setLeftBtnText(R.string.camera_dust_reduction_cancel);
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_start);

        } else if (state == SettingsDefinitions.SensorCleaningState.WAITING_FOR_LENS_REMOVAL) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_2));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_2);
            dedustingDialog.setLeftBtnText(R.string.camera_dust_reduction_cancel);
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_start);

        } else if (state == SettingsDefinitions.SensorCleaningState.READY) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_3));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_2);
            dedustingDialog.setLeftBtnText(R.string.camera_dust_reduction_cancel);
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_start);

        } else if (state == SettingsDefinitions.SensorCleaningState.CLEANING) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_4));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_3);
            dedustingDialog.hideLeftBtn();
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_done);
            dedustingDialog.enableRightBtn(false);

        } else if (state == SettingsDefinitions.SensorCleaningState.FINISHING) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_4));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_2);
            dedustingDialog.hideLeftBtn();
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_done);
            dedustingDialog.enableRightBtn(false);

        } else if (state == SettingsDefinitions.SensorCleaningState.WAITING_FOR_LENS_REMOUNT) {
            dedustingDialog.setTitleStr(context.getString(R.string.camera_dust_reduction_title));
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.setDescStrBelowImage(context.getString(R.string.camera_dust_reduction_tutorial_5));
            dedustingDialog.setBottomIconResource(R.drawable.camera_dust_reduction_1);
            dedustingDialog.hideLeftBtn();
            dedustingDialog.setRightBtnText(R.string.camera_dust_reduction_done);
            dedustingDialog.enableRightBtn(true);

        } else if (state == SettingsDefinitions.SensorCleaningState.IDLE) {
            finishCleaning();
        }
    }

    @Override
    public void initKey() {
        // transformValue keeps values only for this key, so it is the one state the widget reacts
        // to.
        sensorCleaningStateKey = CameraKey.create(CameraKey.SENSOR_CLEANING_STATE);
        addDependentKey(sensorCleaningStateKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window closes the dialog and always asks the camera to exit cleaning mode,
        // even if cleaning was never started, so the camera is not left in that mode without this
        // UI. Attached again, a reported cleaning state shows the dialog again.
        finishCleaning();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean shouldTrack() {
        return true;
    }

    /**
     * Display Image dialog
     */
    public void showImgDlg(SettingsDefinitions.SensorCleaningState state) {
        // The dialog and its listeners are built once. Later calls only show it if needed and
        // refresh its contents.
        if (dedustingDialog == null) {
            dedustingDialog = new ImageDialog(context);

            // updateViews replaces this first title in every state it handles.
            dedustingDialog.setTitleStr(context.getString(R.string.compass_calibration_tip_1));
            dedustingDialog.visibleDescTxt(View.GONE);
            dedustingDialog.visibleDescTxtBelowImage(View.VISIBLE);
            dedustingDialog.hideBtnLy().setLeftBtnText(R.string.camera_dust_reduction_cancel)
                    .setLeftBtnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishCleaning();
                        }
                    })
                    .setRightBtnClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The state is read at click time. In the initiating and lens-removal
                            // stages the button does nothing, so the user waits for the camera to
                            // report READY. READY starts cleaning, while FINISHING and
                            // WAITING_FOR_LENS_REMOUNT close the dialog and exit cleaning mode.
                            // CLEANING has no case.
                            switch (sensorCleaningState) {
                                case WAITING_FOR_LENS_REMOVAL:
                                case INITIATING: {
                                    break;
                                }
                                case READY: {
                                    startSensorCleaning();
                                    break;
                                }
                                case FINISHING:
                                case WAITING_FOR_LENS_REMOUNT: {
                                    finishCleaning();
                                    break;
                                }
                            }
                        }
                    });
        }

        // A dialog that is already visible is only refreshed, not shown a second time.
        if (!dedustingDialog.isShowing()) {
            dedustingDialog.show();
        }

        updateViews(state);
    }

    public void startSensorCleaning() {
        // Follows the same pattern as exitSensorCleaningMode: nothing happens without KeyManager,
        // and a failure is only logged. The dialog moves on when the camera reports the next
        // state.
        if (KeyManager.getInstance() == null) return;
        KeyManager.getInstance()
                .performAction(CameraKey.create(CameraKey.START_SENSOR_CLEANING),
                        new ActionCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(@NonNull DJIError error) {
                                DJILog.d("OldFrameLayout",
                                        "Failed to start sensor cleaning : " + error.getDescription());
                            }
                        });
    }

    @Override
    public void transformValue(Object newValue, DJIKey key) {
        // Values for other keys are ignored. The cast relies on this key delivering
        // SensorCleaningState values.
        if (key.equals(sensorCleaningStateKey)) {
            sensorCleaningState = (SettingsDefinitions.SensorCleaningState) newValue;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        // The key argument is not used; the dialog is always redrawn from the stored state.
        updateSensorCleaningDialog(sensorCleaningState);
    }
}
