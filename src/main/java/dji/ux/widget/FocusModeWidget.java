package dji.ux.widget;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.model.widgetappearance.FocusModeAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * Focus Mode Widget
 * <br>
 * The current AF/MF mode.
 * </br>
 * <br>
 * <i>Possible states for display</i>
 * <li>AF - when AF is the current set mode
 * <li>MF - when MF is the current set mode
 * <li>(Empty) - when no mode set
 * </br>
 * <br>
 * <i>Interaction</i>
 * <li>Press the button to change the mode
 * </br>
 * <br>
 * <i>Image Assets</i>
 * <li>image_button_background - background based on current state
 * </br>
 */
public class FocusModeWidget extends FrameLayoutWidget implements View.OnClickListener {

    //region Fields

    private static final String TAG = "FocusModeWidget";
    /**
     * Label for the auto-focus half of the toggle; its text switches between AF and AFC on the
     * isAFCSupported flag.
     */
    private TextView afText;
    private TextView separator;
    private TextView mfText;
    private ImageButton backgroundButton;
    private BaseWidgetAppearances widgetAppearances;
    private DJIKey cameraFocusModeKey;
    private DJIKey isAFCSupportedKey;
    /**
     * Last mode reported by the camera key. It is the fallback used to roll back the UI when a set
     * fails.
     */
    private SettingsDefinitions.FocusMode focusMode;
    private boolean isAFCSupported;
    /**
     * Mode the widget currently shows. It can run ahead of focusMode between a click and the
     * camera's reply.
     */
    private SettingsDefinitions.FocusMode currentSetFocusMode;

    //endregion

    //region Constructor
    public FocusModeWidget(@NonNull Context context) {
        this(context, null);
    }

    public FocusModeWidget(@NonNull Context context,
                           @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusModeWidget(@NonNull Context context,
                           @Nullable AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region Helpers
    private void disableWidget() {
        // Dimming all three labels to half alpha shows the disabled state, because only the button
        // itself is actually disabled.
        backgroundButton.setEnabled(false);
        afText.setAlpha(0.5f);
        separator.setAlpha(0.5f);
        mfText.setAlpha(0.5f);
    }

    private void enableWidget() {
        backgroundButton.setEnabled(true);

        afText.setAlpha(1f);
        separator.setAlpha(1f);
        mfText.setAlpha(1f);
    }

    @Keep
    @MainThread
    private void onAFTextChange() {
        // show the right title of the auto focus mode, AF or AFC
        if (!isAFCSupported) {
            afText.setText(R.string.camera_control_af);
        } else {
            afText.setText(R.string.camera_control_afc);
        }
    }

    /**
     * Accepts null, which reaches onFocusModeChange and disables the widget.
     */
    private void setFocusModeState(@Nullable SettingsDefinitions.FocusMode mode) {
        // We set the value if it is different than the current widget state
        if (currentSetFocusMode != mode) {
            currentSetFocusMode = mode;
            // The label is only refreshed for auto modes. In MANUAL the AF text keeps whatever it
            // last showed.
            if (mode == SettingsDefinitions.FocusMode.AUTO || mode == SettingsDefinitions.FocusMode.AFC) {
                onAFTextChange(); //自动对焦切换AFC,AF
            }
            onFocusModeChange(mode);
        }
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new FocusModeAppearances();
        }
        return widgetAppearances;
    }

    //endregion

    //region LifeCycle
    @Override
    public void initKey() {
        // Both keys are registered as dependents, so transformValue and updateWidget run when
        // either value arrives.
        cameraFocusModeKey = CameraKey.create(CameraKey.FOCUS_MODE);
        isAFCSupportedKey = CameraKey.create(CameraKey.IS_AFC_SUPPORTED);

        addDependentKey(cameraFocusModeKey);
        addDependentKey(isAFCSupportedKey);
    }

    @Override
    public void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        backgroundButton = findViewById(R.id.image_button_background);
        afText = findViewById(R.id.textview_camera_control_af);
        separator = findViewById(R.id.textview_camera_control_separator);
        mfText = findViewById(R.id.textview_camera_control_mf);
        backgroundButton.setOnClickListener(this);

        // Starts disabled until a focus mode is received, so a press before the first key value
        // cannot send a toggle.
        disableWidget();
    }
    //endregion

    //region Actions

    @Override
    public void onClick(View v) {
        // Stays null when focusMode is unknown or some other mode. The state update then disables
        // the widget, and performFocusModeAction returns without sending.
        SettingsDefinitions.FocusMode mode = null;
        // Reverse the, value if not disabled.
        if (focusMode == SettingsDefinitions.FocusMode.AUTO || focusMode == SettingsDefinitions.FocusMode.AFC) {
            mode = SettingsDefinitions.FocusMode.MANUAL;
        } else if (focusMode == SettingsDefinitions.FocusMode.MANUAL) {
            if (isAFCSupported) {
                mode = SettingsDefinitions.FocusMode.AFC;
            } else {
                mode = SettingsDefinitions.FocusMode.AUTO;
            }
        }
        // We update the widget immediately to provide a seamless experience
        setFocusModeState(mode);

        performFocusModeAction(mode);

    }

    @Keep
    @MainThread
    public void onFocusModeActionResult(@Nullable DJIError djiError) {
        // Function for modifying the widget when the result from the
        // focus mode action is received.
    }

    @Keep
    @MainThread
    public void onFocusModeChange(@Nullable SettingsDefinitions.FocusMode mode) {
        // AUTO and AFC both highlight the AF half. The separator stays green in every enabled
        // state. Any other non-null mode falls through to disable.
        if (mode != null) {
            enableWidget();

            if (mode == SettingsDefinitions.FocusMode.AUTO || mode == SettingsDefinitions.FocusMode.AFC) {
                afText.setTextColor(getResources().getColor(R.color.green));
                separator.setTextColor(getResources().getColor(R.color.green));
                mfText.setTextColor(getResources().getColor(R.color.white_half));
                return;
            } else if (mode == SettingsDefinitions.FocusMode.MANUAL) {
                afText.setTextColor(getResources().getColor(R.color.white_half));
                separator.setTextColor(getResources().getColor(R.color.green));
                mfText.setTextColor(getResources().getColor(R.color.green));
                return;
            }
        }
        disableWidget();
    }

    @Keep
    @MainThread
    public void performFocusModeAction(@Nullable SettingsDefinitions.FocusMode mode) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        if (mode == null) {
            return;
        }
        KeyManager.getInstance().setValue(cameraFocusModeKey, mode, new SetCallback() {
            @Override
            public void onSuccess() {
                onFocusModeActionResult(null);
            }

            @Override
            public void onFailure(@NonNull DJIError djiError) {
                onFocusModeActionResult(djiError);
                // Update the UI so it does not state different information
                setFocusModeState(focusMode);
            }
        });
    }

    //endregion

    //region Updates
    @Override
    public void transformValue(Object o, DJIKey key) {
        if (key.equals(cameraFocusModeKey)) {
            // The unchecked casts assume the key types deliver a FocusMode and a Boolean. A null
            // Boolean here would throw when unboxed.
            focusMode = (SettingsDefinitions.FocusMode) o;
        } else if (key.equals(isAFCSupportedKey)) {
            isAFCSupported = (boolean) o;
        }
    }

    @Override
    public void updateWidget(DJIKey changedKey) {
        // Runs for either key. An IS_AFC_SUPPORTED update also refreshes the AF/AFC label, which
        // setFocusModeState leaves alone while the mode is unchanged.
        if (changedKey.equals(isAFCSupportedKey)) {
            onAFTextChange();
        }
        setFocusModeState(focusMode);
    }

    //endregion

}
