/*
 * A camera widget toggles one image between a metering view and a focus view, and posts the
 * resulting ControlMode on the UX SDK event bus whenever that view is redrawn. initKey creates the
 * focus-mode and metering-mode camera keys and registers them as dependencies. transformValue
 * caches their latest values, and updateWidget reapplies switchMode so the icon and the posted
 * mode follow the camera. initView starts in the metering view. onClick flips the view, and when
 * it enters metering it asks the camera for spot metering, returning to the focus view if that
 * request fails.
 */
package dji.ux.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.model.widgetappearance.FocusExposureSwitchAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

public class FocusExposureSwitchWidget extends FrameLayoutWidget implements View.OnClickListener {

    private static final String TAG = "FocusExposureSwitchWidget";
    private int foregroundResId;
    /**
     * 自定义样式
     */
    private BaseWidgetAppearances widgetAppearances;
    private ImageView foregroundImage;
    private DJIKey focusModeKey;
    private DJIKey meteringModeKey;
    private SettingsDefinitions.MeteringMode meteringMode;
    private SettingsDefinitions.FocusMode focusMode;
    private boolean currentMeteringMode;
    /**
     * Last mode chosen by switchMode; onClick reads this, not isMeteringMode, to decide which way
     * to toggle.
     */
    private ControlMode controlMode;
    /**
     * Which view updateWidget redraws; it is set together with each switchMode call so a refresh
     * keeps the current view.
     */
    private boolean isMeteringMode;


    public FocusExposureSwitchWidget(Context context) {
        super(context, null, 0);
    }

    public FocusExposureSwitchWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FocusExposureSwitchWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Derives the icon and mode purely from the cached focusMode and meteringMode, so it can run
     * before any camera value arrives; foregroundImage must already be bound by initView.
     */
    private void switchMode(boolean isMeteringMode) {
        currentMeteringMode = isMeteringMode;
        // The metering view shows the metering icon; a known metering mode other than SPOT is
        // center metering.
        if (isMeteringMode) {
            foregroundResId = R.drawable.rectangle_1112_metering_icon;
            // A null meteringMode means no value has been cached yet, e.g. the call from initView,
            // and is shown as SPOT_METER.
            if (meteringMode == SettingsDefinitions.MeteringMode.SPOT
                    || meteringMode == null) {
                controlMode = ControlMode.SPOT_METER;
            } else {
                controlMode = ControlMode.CENTER_METER;
            }
        } else {
            // MANUAL gets the manual-focus icon; AFC gives AUTO_FOCUS_CONTINUE; any other value,
            // including null, gives AUTO_FOCUS.
            if (focusMode == SettingsDefinitions.FocusMode.MANUAL) {
                foregroundResId = R.drawable.mf_area;
                controlMode = ControlMode.MANUAL_FOCUS;
            } else {
                foregroundResId = R.drawable.rectangle_314_copy_2;

                if (focusMode == SettingsDefinitions.FocusMode.AFC) {
                    controlMode = ControlMode.AUTO_FOCUS_CONTINUE;
                } else {
                    controlMode = ControlMode.AUTO_FOCUS;
                }
            }
        }
        // Posted on every call, even when the mode is unchanged from the previous call.
        UXSDKEventBus.getInstance().post(controlMode);
        foregroundImage.setImageResource(foregroundResId);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily once and reused on later calls.
        if (widgetAppearances == null) {
            widgetAppearances = new FocusExposureSwitchAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        meteringModeKey = CameraKey.create(CameraKey.METERING_MODE);
        focusModeKey = CameraKey.create(CameraKey.FOCUS_MODE);
        // transformValue matches incoming keys against these exact instances by reference, so they
        // must not be recreated elsewhere.
        addDependentKey(focusModeKey);
        addDependentKey(meteringModeKey);
    }

    /**
     * 初始化控件，此处手动对控件的点击事件进行监听
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr defStyleAttr
     */
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        foregroundImage = findViewById(R.id.image_button_foreground);
        foregroundImage.setOnClickListener(this);
        // In the layout editor it returns before switchMode, so no event is posted and the
        // layout's own image stays.
        if (isInEditMode()) {
            return;
        }
        isMeteringMode = true;
        switchMode(isMeteringMode);
    }

    /**
     * 监听事件，调用相机SDK提供的方法更改不同模式
     *
     * @param view 被点击的view
     */
    @Override
    public void onClick(View view) {
        // Without a KeyManager the click does nothing, not even the local toggle.
        if (null == KeyManager.getInstance()) {
            return;
        }
        // The toggle follows controlMode: either metering mode switches to the focus view.
        if (controlMode == ControlMode.SPOT_METER || controlMode == ControlMode.CENTER_METER) {
            isMeteringMode = false;
            switchMode(isMeteringMode);
        } else {
            isMeteringMode = true;
            switchMode(isMeteringMode);
            // The view switches to metering before the camera answers; onFailure reverts to the
            // focus view, so the icon can briefly show a mode the camera rejected.
            KeyManager.getInstance().setValue(meteringModeKey, SettingsDefinitions.MeteringMode.SPOT, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, "Spot metering set successfully!");
                }

                @Override
                public void onFailure(@NonNull DJIError error) {
                    DJILog.d(TAG, "Failed to set Spot metering:" + error.getDescription());
                    isMeteringMode = false;
                    switchMode(isMeteringMode);
                }
            });
        }

    }

    /**
     * @param newValue 监听到的最新值
     * @param key      监听的值
     */
    @Override
    public void transformValue(Object newValue, DJIKey key) {
        // Reference comparison against the keys built in initKey; values for any other key are
        // ignored.
        if (key == focusModeKey) {
            focusMode = (SettingsDefinitions.FocusMode) newValue;
            DJILog.d("LWF", "FocusMode is " + focusMode.name());
        } else if (key == meteringModeKey) {
            meteringMode = (SettingsDefinitions.MeteringMode) newValue;
            DJILog.d("LWF", "Metering Mode is " + meteringMode.name());
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        // Ignores which key changed and redraws the current view: in the focus view, a cached
        // MANUAL focus mode swaps the icon to the manual-focus one and posts MANUAL_FOCUS.
        switchMode(isMeteringMode);
    }

    /**
     * 各种模式的枚举定义
     */
    public enum ControlMode {
        SPOT_METER, //定点测光
        CENTER_METER, //中央重点测光
        AUTO_FOCUS, //自动对焦
        MANUAL_FOCUS, //手动对焦
        AUTO_FOCUS_CONTINUE//连续自动对焦

    }
}
