/*
 * Shows a floating RTK status panel with satellite counts, aircraft and base-station coordinates,
 * heading, errors and an RTK on/off switch. initKey names the flight-controller keys.
 * transformValue caches each incoming value in fields, and updateWidget then redraws from those
 * fields, so it relies on transformValue having run first for the same key. Flipping the switch
 * writes RTK_ENABLED back through KeyManager. While the panel is attached, a UXSDKEventBus
 * subscription toggles its visibility.
 */
package dji.ux.panel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.common.error.DJIError;
import dji.common.error.DJIFlightControllerError;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.model.widgetappearance.RtkStatusPanelAppearances;
import dji.ux.model.base.BaseWidgetAppearances;

public class RTKStatusPanel extends FrameLayoutWidget implements View.OnClickListener,
        SwitchButton.OnCheckedChangeListener {

    //region fields

    private ImageView positioningStatusImg;
    /**
     * Icon that shows whether the fused heading is valid.
     */
    private ImageView orientationStatusImg;
    private SwitchButton rtkEnableSwitch;
    /**
     * Explanation shown in place of the data section while RTK is off.
     */
    private LinearLayout rtkDescriptionLy;
    private ScrollView rtkContentLy;
    private TextView gpsNumAntenna1;
    private TextView gpsNumAntenna2;
    private TextView gpsNumBaseStation;
    /**
     * Holds BeiDou or GLONASS counts, whichever updateBeidouOrGlonass finds supported; the title
     * field below names which one.
     */
    private TextView secondSatelliteNumAntenna1;
    private TextView secondSatelliteNumAntenna2;
    private TextView secondSatelliteNumBaseStation;
    private TextView aircraftLat;
    private TextView baseStationLat;
    private TextView aircraftLng;
    private TextView baseStationLng;
    private TextView aircraftRawHeight;
    private TextView baseStationHeight;
    private TextView antennaAngle;
    private TextView aircraftFusionHeight;
    private TextView rtkError;
    private TextView secondSatelliteTitle;

    private BaseWidgetAppearances widgetAppearances;
    private DJIKey rtkStateKey;
    private DJIKey rtkIsConnectedKey;
    /**
     * Not added as a dependent key, so it is only written by the switch; the enabled state is read
     * from rtkState instead.
     */
    private DJIKey rtkEnabledKey;

    /**
     * Last value cached by transformValue; it stays null until the first RTK state arrives.
     */
    private RTKState rtkState;
    /**
     * Taken from rtkState.isRTKEnabled(); onCheckedChanged compares against it to skip redundant
     * writes.
     */
    private boolean rtkEnabled;
    private boolean rtkIsConnected;
    /**
     * A new instance is made on each attach and unsubscribed on detach.
     */
    private CompositeSubscription subscription;

    //endregion

    public RTKStatusPanel(Context context) {
        this(context, null, 0);
    }

    public RTKStatusPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RTKStatusPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //region UI update
    private void updateBeidouOrGlonass(RTKState state) {
        // BeiDou wins: if any of the three receivers supports it, BeiDou counts are shown for all
        // three, even where GLONASS is also reported; GLONASS is used only when no receiver
        // supports BeiDou.
        if (state.getMobileStationReceiver1BeiDouInfo().isConstellationSupported()
                || state.getMobileStationReceiver2BeiDouInfo().isConstellationSupported()
                || state.getBaseStationReceiverBeiDouInfo().isConstellationSupported()) {
            // Concatenating with "" turns the int count into text, for example 12 becomes "12".
            secondSatelliteNumAntenna1.setText("" + state.getMobileStationReceiver1BeiDouInfo().getSatelliteCount());
            secondSatelliteNumAntenna2.setText("" + state.getMobileStationReceiver2BeiDouInfo().getSatelliteCount());
            secondSatelliteNumBaseStation.setText("" + state.getBaseStationReceiverBeiDouInfo().getSatelliteCount());
            secondSatelliteTitle.setText(R.string.rtk_panel_north_num);

        } else if (state.getMobileStationReceiver1GLONASSInfo().isConstellationSupported()
                || state.getMobileStationReceiver2GLONASSInfo().isConstellationSupported()
                || state.getBaseStationReceiverGLONASSInfo().isConstellationSupported()) {
            secondSatelliteNumAntenna1.setText("" + state.getMobileStationReceiver1GLONASSInfo().getSatelliteCount());
            secondSatelliteNumAntenna2.setText("" + state.getMobileStationReceiver2GLONASSInfo().getSatelliteCount());
            secondSatelliteNumBaseStation.setText("" + state.getBaseStationReceiverGLONASSInfo().getSatelliteCount());
            secondSatelliteTitle.setText(R.string.rtk_panel_glonass_num);
        } else {
            secondSatelliteNumAntenna1.setText(R.string.null_string);
            secondSatelliteNumAntenna2.setText(R.string.null_string);
            secondSatelliteNumBaseStation.setText(R.string.null_string);
            secondSatelliteTitle.setText(R.string.null_string);
        }
    }

    private void updateOrientationStatus(boolean isHeadingValid) {
        // Only the invalid case writes the angle text; the valid angle was already written by
        // updateRTKState before this call.
        if (!isHeadingValid) {
            antennaAngle.setText(R.string.null_string);
            orientationStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        } else {
            orientationStatusImg.setImageResource(R.drawable.rtk_enable_icon);
        }
    }

    private void updatePositionStatus(PositioningSolution positioningSolution) {
        // Any solution other than FIXED_POINT blanks the aircraft position and both heights,
        // overwriting the numbers updateRTKState has just written.
        if (positioningSolution != PositioningSolution.FIXED_POINT) {
            aircraftLat.setText(R.string.null_string);
            aircraftLng.setText(R.string.null_string);
            aircraftRawHeight.setText(R.string.null_string);
            aircraftFusionHeight.setText(R.string.null_string);
            positioningStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        } else {
            positioningStatusImg.setImageResource(R.drawable.rtk_enable_icon);
        }
    }

    private void updateRTKError(DJIError error) {
        // Blanks base-station values on a broken link; the second-constellation base count can
        // still be rewritten afterwards by updateBeidouOrGlonass if a constellation is supported.
        if (error == DJIFlightControllerError.RTK_CONNECTION_BROKEN) {
            gpsNumBaseStation.setText(R.string.null_string);
            secondSatelliteNumBaseStation.setText(R.string.null_string);
            baseStationLat.setText(R.string.null_string);
            baseStationLng.setText(R.string.null_string);
            baseStationHeight.setText(R.string.null_string);
        }

        // A null error hides the line and clears its text.
        if (error != null) {
            rtkError.setVisibility(VISIBLE);
            rtkError.setText("Error: " + error.getDescription());
        } else {
            rtkError.setVisibility(GONE);
            rtkError.setText("");
        }
    }

    /**
     * Keeps the switch and the visible section consistent; if setChecked reports back through
     * onCheckedChanged, nothing is written because rtkEnabled already matches.
     */
    private void updateRTKIsEnabled(boolean isEnabled) {
        if (isEnabled) {
            rtkEnableSwitch.setChecked(true);
            rtkContentLy.setVisibility(View.VISIBLE);
            rtkDescriptionLy.setVisibility(View.GONE);
        } else {
            rtkEnableSwitch.setChecked(false);
            rtkContentLy.setVisibility(View.GONE);
            rtkDescriptionLy.setVisibility(View.VISIBLE);
        }
    }

    private void updateRTKState(RTKState rtkState) {
        // Guards against an update arriving before any state has been cached.
        if (rtkState == null) {
            return;
        }
        gpsNumAntenna1.setText("" + rtkState.getMobileStationReceiver1GPSInfo().getSatelliteCount());
        gpsNumAntenna2.setText("" + rtkState.getMobileStationReceiver2GPSInfo().getSatelliteCount());
        gpsNumBaseStation.setText("" + rtkState.getBaseStationReceiverGPSInfo().getSatelliteCount());

        // Six decimals, for example 22.54285714 becomes "22.542857"; String.format uses the
        // default locale, so the decimal separator can be a comma.
        aircraftLat.setText(String.format("%.6f", rtkState.getFusionMobileStationLocation().getLatitude()));
        aircraftLng.setText(String.format("%.6f", rtkState.getFusionMobileStationLocation().getLongitude()));
        aircraftRawHeight.setText(String.format("%.6f", rtkState.getMobileStationAltitude()));

        baseStationLat.setText(String.format("%.6f", rtkState.getBaseStationLocation().getLatitude()));
        baseStationLng.setText(String.format("%.6f", rtkState.getBaseStationLocation().getLongitude()));
        baseStationHeight.setText(String.format("%.6f", rtkState.getBaseStationAltitude()));

        // Heading uses two decimals, for example 87.456 becomes "87.46".
        antennaAngle.setText(String.format("%.2f", rtkState.getFusionHeading()));
        aircraftFusionHeight.setText(String.format("%.6f", rtkState.getFusionMobileStationAltitude()));

        // The status helpers run after every number is written so they can blank the invalid ones;
        // calling them first would let stale numbers reappear.
        updateRTKIsEnabled(rtkEnabled);
        updateRTKError(rtkState.getError());
        updatePositionStatus(rtkState.getPositioningSolution());
        updateOrientationStatus(rtkState.isHeadingValid());
        updateBeidouOrGlonass(rtkState);
    }
    //endregion

    //region life cycle
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // Created lazily on first request and reused afterwards.
        if (widgetAppearances == null) {
            widgetAppearances = new RtkStatusPanelAppearances();
        }
        return widgetAppearances;
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        super.initView(context, attrs, defStyle);
        // Binds every view field; until this runs those fields are null and any update method
        // would fail.
        initViewItems();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor there is no event bus, so the subscription is skipped. It is made
        // on each attach, as each detach ends it.
        if (isInEditMode()) {
            return;
        }

        subscription = new CompositeSubscription();
        subscription.add(UXSDKEventBus.getInstance()
                .register(Events.RTKPanelControlEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.RTKPanelControlEvent>() {
                    @Override
                    public void call(Events.RTKPanelControlEvent controlEvent) {
                        // Each control event flips the panel: VISIBLE becomes GONE, and GONE or
                        // INVISIBLE becomes VISIBLE.
                        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
                    }
                }));
    }

    /**
     * Puts every value back to the placeholder string and both icons to disabled; the error line
     * and the switch are left as they are.
     */
    public void initItemsValue() {
        gpsNumAntenna1.setText(R.string.null_string);
        gpsNumAntenna2.setText(R.string.null_string);
        gpsNumBaseStation.setText(R.string.null_string);
        secondSatelliteNumAntenna1.setText(R.string.null_string);
        secondSatelliteNumAntenna2.setText(R.string.null_string);
        secondSatelliteNumBaseStation.setText(R.string.null_string);
        aircraftLat.setText(R.string.null_string);
        baseStationLat.setText(R.string.null_string);
        aircraftLng.setText(R.string.null_string);
        baseStationLng.setText(R.string.null_string);
        aircraftRawHeight.setText(R.string.null_string);
        baseStationHeight.setText(R.string.null_string);
        antennaAngle.setText(R.string.null_string);
        aircraftFusionHeight.setText(R.string.null_string);
        positioningStatusImg.setImageResource(R.drawable.rtk_disable_icon);
        orientationStatusImg.setImageResource(R.drawable.rtk_disable_icon);
    }

    public void initViewItems() {
        setBackgroundResource(R.drawable.radius_corner_bg);
        // The OK button hides the panel through onClick.
        findViewById(R.id.rtk_dialog_ok).setOnClickListener(this);
        gpsNumAntenna1 = findViewById(R.id.fpv_rtk_gps_num_antenna_m);
        gpsNumAntenna2 = findViewById(R.id.fpv_rtk_gps_num_antenna_s);
        gpsNumBaseStation = findViewById(R.id.fpv_rtk_gps_num_base_station);
        secondSatelliteNumAntenna1 = findViewById(R.id.fpv_rtk_north_num_antenna_m);
        secondSatelliteNumAntenna2 = findViewById(R.id.fpv_rtk_north_num_antenna_s);
        secondSatelliteNumBaseStation = findViewById(R.id.fpv_rtk_north_num_base_station);
        aircraftLat = findViewById(R.id.fpv_rtk_pilot_lat);
        baseStationLat = findViewById(R.id.fpv_rtk_base_station_lat);
        aircraftLng = findViewById(R.id.fpv_rtk_pilot_lng);
        baseStationLng = findViewById(R.id.fpv_rtk_base_station_lng);
        aircraftRawHeight = findViewById(R.id.fpv_rtk_pilot_height);
        baseStationHeight = findViewById(R.id.fpv_rtk_base_station_height);
        antennaAngle = findViewById(R.id.fpv_rtk_antenna_angle);
        aircraftFusionHeight = findViewById(R.id.fpv_rtk_fusion_altitude);
        orientationStatusImg = findViewById(R.id.rtk_direction_status_img);
        positioningStatusImg = findViewById(R.id.rtk_location_status_img);
        rtkError = findViewById(R.id.rtk_error);
        rtkEnableSwitch = findViewById(R.id.rtk_open_switch);
        rtkDescriptionLy = findViewById(R.id.rtk_desc_ly);
        rtkContentLy = findViewById(R.id.rtk_content_ly);
        // Starts in the disabled layout until an RTK state reports RTK as enabled.
        rtkContentLy.setVisibility(View.GONE);
        rtkDescriptionLy.setVisibility(View.VISIBLE);
        secondSatelliteTitle = findViewById(R.id.rtk_second_satellite_title);

        // Registered only after the switch has been looked up; initItemsValue then sets the
        // placeholders.
        rtkEnableSwitch.setOnCheckedListener(this);
        initItemsValue();
    }

    @Override
    public void initKey() {
        // The state and connection keys feed transformValue/updateWidget; the enabled key is kept
        // only for writing.
        rtkStateKey = FlightControllerKey.create(FlightControllerKey.RTK_STATE);
        addDependentKey(rtkStateKey);
        rtkIsConnectedKey = FlightControllerKey.create(FlightControllerKey.RTK_IS_CONNECTED);
        addDependentKey(rtkIsConnectedKey);
        rtkEnabledKey = FlightControllerKey.create(FlightControllerKey.RTK_ENABLED);
    }

    @Override
    public void onCheckedChanged(final boolean isChecked) {
        // Skips the write when the switch already matches the known state, which also stops
        // programmatic setChecked calls from writing back.
        if (rtkEnabled == isChecked) {
            return;
        }
        // Without a KeyManager nothing is written, and the switch keeps the user's position until
        // the next state update resets it.
        if (KeyManager.getInstance() != null) {
            KeyManager.getInstance().setValue(rtkEnabledKey, isChecked, new SetCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(@NonNull final DJIError error) {
                    // On a definite failure the switch is flipped back; on a timeout it is left as
                    // set, and the next RTK state corrects it through updateRTKIsEnabled.
                    if (error != DJIError.COMMON_TIMEOUT) {
                        rtkEnableSwitch.setChecked(!isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rtk_dialog_ok) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Covers detaching after an edit-mode attach, when no subscription was made, and a
        // subscription that has already ended.
        if ((subscription != null) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // The casts assume each key delivers its matching type; the enabled flag is taken from the
        // state value rather than its own key.
        if (djiKey.equals(rtkStateKey)) {
            rtkState = (RTKState) value;
            rtkEnabled = rtkState.isRTKEnabled();
        } else if (djiKey.equals(rtkIsConnectedKey)) {
            rtkIsConnected = (boolean) value;
        }
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        if (djiKey.equals(rtkStateKey)) {
            updateRTKState(rtkState);
        } else if (djiKey.equals(rtkIsConnectedKey) && !rtkIsConnected) {
            initItemsValue();
        }
    }
    //endregion
}
