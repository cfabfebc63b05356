package dji.ux.widget.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import dji.common.bus.UXSDKEventBus;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.WidgetBase;
import dji.ux.utils.ViewUtils;
import dji.ux.internal.Events;
import dji.ux.model.widgetappearance.CameraControlsAppearance;
import dji.ux.model.base.BaseWidgetAppearances;

/**
 * Widget for controlling camera settings of the drone. The widget contains two toggle buttons.
 * One to control the visibility of camera settings and the other to show the camera exposure
 * status.
 */
public class CameraControlsWidget extends WidgetBase {

    private ImageView cameraMenuBg;
    private ImageView exposureStatusBg;
    private BaseWidgetAppearances widgetAppearances;

    /**
     * Default constructor.
     *
     * @param context App context.
     */
    public CameraControlsWidget(Context context) {
        // Chains to the three-argument constructor with no attributes and style 0.
        this(context, null, 0);
    }

    /**
     * Default constructor.
     *
     * @param context App context.
     * @param attrs   Attribute Set.
     */
    public CameraControlsWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default constructor.
     *
     * @param context  App context.
     * @param attrs    Attribute Set.
     * @param defStyle Default style for widget.
     */
    public CameraControlsWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily because the base class may ask for appearances before this class's fields
        // are set.
        if (widgetAppearances == null) {
            widgetAppearances = new CameraControlsAppearance();
        }
        return widgetAppearances;
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        super.initView(context, attrs, defStyle);
        setBackground(getResources().getDrawable(R.drawable.camera_panel_background));
        // Layout previews stop here, before any button lookup or bus registration.
        if (isInEditMode()) {
            return;
        }
        ViewUtils.setUp(this);
        // These lookups assume the layout set up by ViewUtils.setUp holds both ids as ImageViews; a
        // missing id gives null and the listener calls below throw.
        cameraMenuBg = findViewById(R.id.widget_camera_menu_background);
        exposureStatusBg = findViewById(R.id.widget_camera_exposure_status_background);
        // Opening one panel closes the other one
        cameraMenuBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the button's current selected state, which only the bus subscriber
                // below changes, so a click asks for the opposite of what is shown. The second
                // post closes the exposure panel, keeping at most one panel open.
                UXSDKEventBus.getInstance().post(new Events.CameraSettingAdvancedPanelControlEvent(!cameraMenuBg.isSelected()));
                UXSDKEventBus.getInstance().post(new Events.CameraSettingExposurePanelControlEvent(false));
            }
        });

        exposureStatusBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same toggle as the camera menu button, mirrored: show or hide the exposure
                // panel, then post a close event for the advanced panel.
                UXSDKEventBus.getInstance().post(new Events.CameraSettingExposurePanelControlEvent(!exposureStatusBg.isSelected()));
                UXSDKEventBus.getInstance().post(new Events.CameraSettingAdvancedPanelControlEvent(false));
            }
        });

        // Button highlight follows bus events rather than clicks, so panels opened or closed
        // elsewhere stay in sync. Delivery is moved to the main thread because the handlers touch
        // views.
        subscription.add(UXSDKEventBus.getInstance().register(Events.CameraSettingAdvancedPanelControlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CameraSettingAdvancedPanelControlEvent>() {
                    @Override
                    public void call(Events.CameraSettingAdvancedPanelControlEvent cameraSettingAdvancedPanelControlEvent) {
                        if (cameraSettingAdvancedPanelControlEvent.shouldShow()) {
                            ViewUtils.select(cameraMenuBg);
                        } else {
                            ViewUtils.deselect(cameraMenuBg);
                        }
                    }
                }));

        subscription.add(UXSDKEventBus.getInstance().register(Events.CameraSettingExposurePanelControlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.CameraSettingExposurePanelControlEvent>() {
                    @Override
                    public void call(Events.CameraSettingExposurePanelControlEvent cameraSettingExposurePanelControlEvent) {
                        if (cameraSettingExposurePanelControlEvent.shouldShow()) {
                            ViewUtils.select(exposureStatusBg);
                        } else {
                            ViewUtils.deselect(exposureStatusBg);
                        }
                    }
                }));
    }
}
