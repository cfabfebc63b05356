package dji.ux.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import dji.ux.util.ControlVisibility;
import dji.ux.internal.VerticalSlider;

/**
 * Manual Focus Widget
 * <br>
 * This widget controls the manual focus ring on the camera.
 * </br>
 */
public class ManualFocusWidget extends VerticalSlider {

    /**
     * This is static, so an upper bound received by one instance changes the scale for every
     * instance. It defaults to 100 until the camera reports a value.
     */
    private static int focusRingMaxValue = 100;
    private CameraKey cameraFocusRingKey;
    private CameraKey cameraFocusRingUpperBoundKey;
    private CompositeSubscription subscription;
    private int focusRingValue;
    private int currentFocusRingValue;

    /**
     * Class Constructor
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public ManualFocusWidget(@NonNull Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // The preview editor has no event bus or SDK, so the widget stays shown there.
        if (isInEditMode()) {
            return;
        }
        // Hidden until the event bus selects manual-focus mode.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Made on each attach, as each detach ends it; the preview editor has no event bus.
        if (isInEditMode()) {
            return;
        }
        subscription = new CompositeSubscription();
        // 监听AE/AF切换
        subscription.add(UXSDKEventBus.getInstance()
                .register(FocusExposureSwitchWidget.ControlMode.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FocusExposureSwitchWidget.ControlMode>() {
                    @Override
                    public void call(FocusExposureSwitchWidget.ControlMode controlMode) {
                        ControlVisibility.setActive(ManualFocusWidget.this,
                                controlMode == FocusExposureSwitchWidget.ControlMode.MANUAL_FOCUS);
                    }
                }));
    }

    private void setFocusWidgetState(int value) {
        // We set the value if it is different than the current widget state
        if (this.currentFocusRingValue != value) {
            this.currentFocusRingValue = value;
            // Scales the ring value to the slider's 0..1 range, for example 40 with a bound of 200
            // gives 0.2.
            onValueUpdatedExternally((float) value / (float) focusRingMaxValue);
        }
    }

    /**
     * Initialize keys
     */
    @Override
    public void initKey() {
        cameraFocusRingUpperBoundKey = CameraKey.create(CameraKey.FOCUS_RING_VALUE_UPPER_BOUND);
        addDependentKey(cameraFocusRingUpperBoundKey);

        cameraFocusRingKey = CameraKey.create(CameraKey.FOCUS_RING_VALUE);
        addDependentKey(cameraFocusRingKey);
    }

    /*
     * Handle release operations
     */
    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Handle the update of the internal state of the widget base on the interaction with the UI.
     *
     * @param value float value from 0.00 to 1.00
     */
    @Override
    protected void onValueUpdate(float value) {
        if (KeyManager.getInstance() == null) {
            return;
        }
        // Truncates toward zero, for example 0.337 × 100 gives 33.
        int normalizedValue = (int) (value * focusRingMaxValue);
        // The slider position is updated before the camera confirms. onFailure moves it back to
        // the last reported ring value.
        setFocusWidgetState(normalizedValue);
        KeyManager.getInstance().setValue(cameraFocusRingKey, normalizedValue, new SetCallback() {
            @Override
            public void onSuccess() {

                // Ignore
            }

            @Override
            public void onFailure(@NonNull DJIError djiError) {

                // Update the UI so it does not state different information
                setFocusWidgetState(focusRingValue);
            }
        });
    }

    /**
     * Update the view base on the data from the key.
     *
     * @param o   Object
     * @param key DJIKey
     */
    @Override
    public void transformValue(Object o, DJIKey key) {
        // Reference comparison works only because the callback receives the same key instances
        // created in initKey.
        if (key == cameraFocusRingUpperBoundKey) {
            focusRingMaxValue = (Integer) o;
        } else if (key == cameraFocusRingKey) {
            focusRingValue = (Integer) o;
        }
    }

    /**
     * Update the view base on the data from the key.
     *
     * @param changedKey DJIKey
     */
    @Override
    public void updateWidget(DJIKey changedKey) {
        // A change to the upper bound alone does not rescale the current position. The new bound
        // is applied on the next ring-value update.
        if (changedKey == cameraFocusRingKey) {
            setFocusWidgetState(focusRingValue);
        }
    }
}
