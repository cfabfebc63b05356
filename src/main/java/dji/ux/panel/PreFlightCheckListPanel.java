/*
 * Builds a list of aircraft status rows, leaving out any row whose bit is set in the excludeItem
 * layout attribute, and keeps each row's value text and color current. Key values arrive in
 * transformValue. It writes the matching row and collects the changed rows in itemsToModify, and
 * updateWidget then notifies the adapter about them. The four battery keys are only stored there;
 * updateBatteryStatus, called from updateWidget, turns them into the aircraft battery row and a
 * posted BatteryEvent. Logic events are subscribed in registerEvent when the window becomes
 * visible and dropped in unregisterEvent when it is hidden, and each event's Message is written to
 * its row by updateListItemUsingLogicMessage. Tapping the SD card or compass row opens a confirm
 * dialog that formats the card or starts compass calibration.
 */
package dji.ux.panel;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.battery.ConnectionState;
import dji.common.bus.LogicEventBus;
import dji.common.bus.UXSDKEventBus;
import dji.common.flightcontroller.BatteryThresholdBehavior;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.ChargeRemaining;
import dji.internal.logics.BatteryLogic;
import dji.internal.logics.CompassLogic;
import dji.internal.logics.ESCLogic;
import dji.internal.logics.FPVTipLogic;
import dji.internal.logics.GimbalLogic;
import dji.internal.logics.IMULogic;
import dji.internal.logics.LogicManager;
import dji.internal.logics.Message;
import dji.internal.logics.RadioChannelQualityLogic;
import dji.internal.logics.VisionLogic;
import dji.keysdk.BatteryKey;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.ProductKey;
import dji.keysdk.RemoteControllerKey;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.list.ItemAdapter;
import dji.ux.base.BaseListPanel;
import dji.ux.util.SsdColorConverter;
import dji.ux.util.UiUtil;
import dji.ux.internal.Events;
import dji.ux.internal.SlidingDialog;
import dji.ux.model.ListItem;
import dji.ux.workflow.CompassCalibratingWorkFlow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Aircraft status checklist panel. Each row shows a title and a colored value. Values come from
 * two sources: key updates through transformValue, and logic events that arrive through the event
 * bus while the panel is visible, both on the main thread.
 */
public class PreFlightCheckListPanel extends BaseListPanel {

    /*************************************************************************************
     * Constants
     *************************************************************************************/
    private static final String BATTERY_LOW_CRITICAL = "Remaining battery life sufficient to land immediately.";
    /**
     * Description passed into the battery Message when the threshold behaviour is GO_HOME, or when
     * the charge is at or below the go-home percentage without a LAND_IMMEDIATELY behaviour.
     */
    private static final String BATTERY_LOW_WARNING = "Remaining battery life sufficient to go home.";

    /**
     * Description used when the battery connection state is known and not NORMAL. This case
     * overrides every charge-based case in updateBatteryStatus.
     */
    private static final String BATTERY_CONNECTION_ERROR = "Battery connection status is not normal.";

    /**
     * Applies only to the remote controller charge row: a charge strictly below this turns the
     * value red, so 19 shows "19%" in red while 20 stays green.
     */
    private static final int BATTERY_RED_THRESHOLD = 20;

    /*************************************************************************************
     * Members
     *************************************************************************************/

    private int goHomeBattery;
	/**
	 * Aircraft battery inputs stored by transformValue and read only by updateBatteryStatus.
	 * goHomeBattery and batteryPercentage both start at 0, and 0 <= 0 counts as a warning, so a
	 * battery row computed before real values arrive shows WARNING.
	 */
	private int batteryPercentage;
	/**
	 * Stays null until its key reports, and null matches neither LAND_IMMEDIATELY nor GO_HOME, so
	 * only the percentages decide the message type until then.
	 */
	private BatteryThresholdBehavior batteryWarningLevel;
	/**
	 * Starts as NORMAL so the battery row is not forced to OFFLINE before the connection state key
	 * has reported.
	 */
	private ConnectionState batteryConnectionState = ConnectionState.NORMAL;

    /**
     * Written by the obstacle avoidance key and used to pick the vision row text and color. Vision
     * logic events write the same row, so whichever update comes last is what the row shows.
     */
    private boolean isObstacleAvoidanceEnabled;

    /**
     * SD card flags, each written by exactly one camera key in initSdCardField. All start false,
     * so isSdCardValid and isSdCardFormatted read as "not verified" and "not formatted" until
     * their keys report true, which keeps the row yellow meanwhile.
     */
    private boolean isSdCardInserted;
    private boolean isSdCardFull;
    private boolean isSdCardSlow;
    private boolean isSdCardValid;
    private boolean isSdCardIllegal;
    private boolean isSdCardWriteProtected;
    private boolean isSdCardFormatted;
    private boolean isSdCardFormatting;
    private boolean isSdCardBusy;
    private boolean isSdCardHasUnknownError;
    private boolean isSdCardInitializing;
    private boolean isSdCardRepairingFiles;
    private boolean sdCardNeedsFormatting;
    private boolean isSdCardWriteSlow;
    private boolean isUSBConnected;
    /**
     * Remaining card space as reported by its key. A value of 0 together with a PC connection
     * selects the USB text instead of a space figure.
     */
    private int sdCardRemainingSpace;

    /**
     * One field per row. A field stays null when excludeItem removes that row, and the methods in
     * this class that write rows check for null before touching one.
     */
    private ListItem flightItem;
    private ListItem remoteModeItem;
    private ListItem rcBatteryItem;
    private ListItem airBatteryItem;
    private ListItem airBatteryTemp;
    private ListItem visionItem;
    private ListItem radioItem;
    private ListItem compassItem;
    private ListItem sdCardItem;
    private ListItem imuItem;
    private ListItem escItem;
    private ListItem overallItem;
    private ListItem gimbalItem;

    /**
     * Rows changed by the most recent transformValue call. It is cleared at the start of each call
     * and read by updateWidget to decide which adapter positions to notify.
     */
    private List<ListItem> itemsToModify;
    /**
     * Logic event streams built once in initView and already switched to the main thread;
     * registerEvent subscribes to them again each time the window becomes visible.
     */
    private Observable<FPVTipLogic.FPVTipEvent> fpvTipObservable;
    private Observable<GimbalLogic.GimbalEvent> gimbalObservable;
    private Observable<VisionLogic.VisionEvent> visionObservable;
    private Observable<RadioChannelQualityLogic.RadioChannelQualityEvent> radioObservable;
    private Observable<IMULogic.IMUEvent> imuObservable;
    private Observable<ESCLogic.ESCEvent> escObservable;
    private Observable<CompassLogic.CompassEvent> compassObservable;
    private Observable<BatteryLogic.BatteryEvent> batteryObservable;

    /**
     * Key handles created in initKey. transformValue and updateWidget tell incoming values apart
     * by calling equals against these fields.
     */
    private DJIKey aircraftBatteryTempKey;
    private DJIKey sdCardRemainingSpaceKey;
    private DJIKey sdCardInsertedKey;
    private DJIKey sdCardFullKey;
    private DJIKey sdCardSlowKey;
    private DJIKey sdCardValidKey;
    private DJIKey sdCardReadOnlyKey;
    private DJIKey sdCardIllegalKey;
    private DJIKey sdCardIsFormattedKey;
    private DJIKey sdCardFormattingKey;
    private DJIKey sdCardBusyKey;
    private DJIKey sdCardHasErrorKey;
    private DJIKey sdCardInitializingKey;
    private DJIKey sdCardRepairingFilesKey;
    private DJIKey sdCardNeedsFormattingKey;
    private DJIKey sdCardWriteSlowKey;
    private DJIKey sdUSBConnectedKey;
    private DJIKey flightModeStringKey;
    private DJIKey remoteControllerModeKey;
    private DJIKey remoteControllerBatteryKey;
    private DJIKey batteryChargeRemainingKey;
    private DJIKey batteryConnectionStateKey;
    private DJIKey intelligentFlightAssistantKey;
    private DJIKey flightControllerBatteryPercentageToGoHomeKey;
    private DJIKey flightControllerBatteryThresholdKey;
    private DJIKey connectionKey;
    private DJIKey remoteConnectionKey;

    /**
     * Groups all sixteen SD card keys, so transformValue can route any of them to the SD card row
     * with a single contains check.
     */
    private List<DJIKey> sdCardKeys;
    /**
     * 存储监听消息事件
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Guards registerEvent and unregisterEvent with compareAndSet, so repeated visibility
     * callbacks neither subscribe twice nor unsubscribe twice.
     */
    private AtomicBoolean isEventRegistered = new AtomicBoolean(false);
    /**
     * Last battery message shown. A new message with the same type, title and description is
     * dropped without touching the row or posting an event.
     */
    private Message previousBatteryMessage;

    /*************************************************************************************
     * Constructor
     *************************************************************************************/

    public PreFlightCheckListPanel(Context context) {
        this(context, null);
    }

    public PreFlightCheckListPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreFlightCheckListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        // The two shorter constructors pass a null attribute set and a 0 default style down to
        // this one.
        super(context, attrs, defStyleAttr);
    }

    /*************************************************************************************
     * Override Methods
     *************************************************************************************/

    /**
     * 初始化监听的key
     */
    @Override
    public void initKey() {
        // Each key is handed to the base panel through addDependentKey; their values come back
        // through transformValue and updateWidget, where they are matched against these fields.
        intelligentFlightAssistantKey = FlightControllerKey.createFlightAssistantKey(
                FlightControllerKey.INTELLIGENT_FLIGHT_ASSISTANT_IS_USERAVOID_ENABLE);
        addDependentKey(intelligentFlightAssistantKey);

        flightModeStringKey = FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE_STRING);
        addDependentKey(flightModeStringKey);

        remoteControllerModeKey = RemoteControllerKey.create(RemoteControllerKey.AIRCRAFT_MAPPING_STYLE);
        addDependentKey(remoteControllerModeKey);

        remoteControllerBatteryKey = RemoteControllerKey.create(RemoteControllerKey.CHARGE_REMAINING);
        addDependentKey(remoteControllerBatteryKey);

        aircraftBatteryTempKey = BatteryKey.create(BatteryKey.TEMPERATURE);
        addDependentKey(aircraftBatteryTempKey);

        sdCardRemainingSpaceKey = CameraKey.create(CameraKey.SDCARD_REMAINING_SPACE_IN_MB);
        addDependentKey(sdCardRemainingSpaceKey);

        sdCardInsertedKey = CameraKey.create(CameraKey.SDCARD_IS_INSERTED);
        addDependentKey(sdCardInsertedKey);

        sdCardFullKey = CameraKey.create(CameraKey.SDCARD_IS_FULL);
        addDependentKey(sdCardFullKey);

        sdCardSlowKey = CameraKey.create(CameraKey.SDCARD_IS_SLOW);
        addDependentKey(sdCardSlowKey);

        sdCardValidKey = CameraKey.create(CameraKey.SDCARD_IS_VERIFIED);
        addDependentKey(sdCardValidKey);

        sdCardIllegalKey = CameraKey.create(CameraKey.SDCARD_IS_INVALID_FORMAT);
        addDependentKey(sdCardIllegalKey);

        sdCardReadOnlyKey = CameraKey.create(CameraKey.SDCARD_IS_READ_ONLY);
        addDependentKey(sdCardReadOnlyKey);

        sdCardIsFormattedKey = CameraKey.create(CameraKey.SDCARD_IS_FORMATTED);
        addDependentKey(sdCardIsFormattedKey);

        sdCardFormattingKey = CameraKey.create(CameraKey.SDCARD_IS_FORMATTING);
        addDependentKey(sdCardFormattingKey);

        sdCardBusyKey = CameraKey.create(CameraKey.SDCARD_IS_BUSY);
        addDependentKey(sdCardBusyKey);

        sdCardHasErrorKey = CameraKey.create(CameraKey.SDCARD_HAS_ERROR);
        addDependentKey(sdCardHasErrorKey);

        sdCardInitializingKey = CameraKey.create(CameraKey.SDCARD_IS_INITIALIZING);
        addDependentKey(sdCardInitializingKey);

        sdCardRepairingFilesKey = CameraKey.create(CameraKey.SDCARD_IS_REPAIRING_FILES);
        addDependentKey(sdCardRepairingFilesKey);

        sdCardNeedsFormattingKey = CameraKey.create(CameraKey.SDCARD_NEEDS_FORMATTING);
        addDependentKey(sdCardNeedsFormattingKey);

        sdCardWriteSlowKey = CameraKey.create(CameraKey.SDCARD_IS_WRITE_SLOW);
        addDependentKey(sdCardWriteSlowKey);

        sdUSBConnectedKey = CameraKey.create(CameraKey.SDCARD_IS_CONNECTED_TO_PC);
        addDependentKey(sdUSBConnectedKey);

        // The list only groups SD card keys already registered above; it adds no registrations of
        // its own.
        sdCardKeys = new ArrayList<>();
        sdCardKeys.addAll(Arrays.asList(sdCardRemainingSpaceKey, sdCardInsertedKey, sdCardFullKey, sdCardSlowKey, sdCardValidKey, sdCardIllegalKey
                , sdCardReadOnlyKey, sdCardIsFormattedKey, sdCardFormattingKey, sdCardBusyKey, sdCardHasErrorKey, sdCardInitializingKey
                , sdCardRepairingFilesKey, sdCardNeedsFormattingKey, sdCardWriteSlowKey, sdUSBConnectedKey));

        // These two product keys reset rows in transformValue when they report false.
        connectionKey = ProductKey.create(ProductKey.CONNECTION);
        addDependentKey(connectionKey);

        remoteConnectionKey = ProductKey.create(ProductKey.HAS_REMOTE_CONTROLLER);
        addDependentKey(remoteConnectionKey);

        // The four battery keys from here down feed updateBatteryStatus instead of writing a row
        // directly.
        batteryChargeRemainingKey = BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT);
        addDependentKey(batteryChargeRemainingKey);

        batteryConnectionStateKey = BatteryKey.create(BatteryKey.CONNECTION_STATE);
        addDependentKey(batteryConnectionStateKey);

        flightControllerBatteryPercentageToGoHomeKey = FlightControllerKey.create(FlightControllerKey.BATTERY_PERCENTAGE_NEEDED_TO_GO_HOME);
        addDependentKey(flightControllerBatteryPercentageToGoHomeKey);

        flightControllerBatteryThresholdKey = FlightControllerKey.create(FlightControllerKey.BATTERY_THRESHOLD_BEHAVIOR);
        addDependentKey(flightControllerBatteryThresholdKey);
    }

    /**
     * 初始化
     */
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // excludeItem is a bit mask from the layout attribute, defaulting to 0, which hides no
        // row. A value of 260 (256 + 4) hides the aircraft battery and compass rows.
        int excludeItem = UiUtil.getIntAttribute(context, attrs, R.styleable.PreFlightCheckListPanel,
                R.styleable.PreFlightCheckListPanel_excludeItem, 0);
        setBackgroundColor(Color.BLACK);

        // Rows are created and added before the adapter is attached, so the first layout already
        // lists every row that is not excluded.
        adapter = new ItemAdapter(this);
        initItems(adapter, excludeItem);
        adapter.setSelectable(true);
        contentList.setHasFixedSize(true);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(context));

        // In the layout editor the rows render with their placeholder values, and no event bus is
        // touched.
        if (isInEditMode()) {
            return;
        }
        // Logic events are handled on the main thread, like key updates, so rows are read and
        // written on one thread.
        fpvTipObservable = LogicEventBus.getInstance().register(FPVTipLogic.FPVTipEvent.class).observeOn(AndroidSchedulers.mainThread());
        gimbalObservable = LogicEventBus.getInstance().register(GimbalLogic.GimbalEvent.class).observeOn(AndroidSchedulers.mainThread());
        visionObservable = LogicEventBus.getInstance().register(VisionLogic.VisionEvent.class).observeOn(AndroidSchedulers.mainThread());
        radioObservable = LogicEventBus.getInstance().register(RadioChannelQualityLogic.RadioChannelQualityEvent.class).observeOn(AndroidSchedulers.mainThread());
        imuObservable = LogicEventBus.getInstance().register(IMULogic.IMUEvent.class).observeOn(AndroidSchedulers.mainThread());
        escObservable = LogicEventBus.getInstance().register(ESCLogic.ESCEvent.class).observeOn(AndroidSchedulers.mainThread());
        compassObservable = LogicEventBus.getInstance().register(CompassLogic.CompassEvent.class).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Window visibility drives registration: INVISIBLE and GONE both stop the logic
        // subscriptions, and VISIBLE starts them.
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                unregisterEvent();
                break;

            case View.VISIBLE:
                registerEvent();
                break;
        }
    }

    /*************************************************************************************
     * Abstract Override Methods
     *************************************************************************************/

    @Override
    public boolean shouldTrack() {
        return true;
    }

    /**
     * 获取key对应的值
     */
    @Override
    public void transformValue(Object o, DJIKey key) {
        // changedItem stays null for keys that map to no row, such as the battery and connection
        // keys, and for rows removed by excludeItem.
        ListItem changedItem = null;
        String itemTitle = null;
        // Green is the default; a branch below replaces it when the value calls for another color.
        int titleColor = Color.GREEN;

        if (key.equals(flightModeStringKey)) {
            changedItem = flightItem;
            // The flight mode string is shown as it arrives. A null or empty string falls through
            // to the gray unknown text below.
            itemTitle = (String) o;
        } else if (key.equals(remoteControllerModeKey)) {
            changedItem = remoteModeItem;
            // The mapping style becomes a fixed label, or the unknown text when its value matches
            // none of the listed styles.
            itemTitle = getRemoteControllerModeName((AircraftMappingStyle) o);
        } else if (key.equals(remoteControllerBatteryKey)) {
            changedItem = rcBatteryItem;
            // Local charge of the remote controller. It shadows the aircraft batteryPercentage
            // field, which this branch leaves unchanged.
            int batteryPercentage = ((ChargeRemaining) o).getRemainingChargeInPercent();

            if (batteryPercentage < BATTERY_RED_THRESHOLD) {
                titleColor = Color.RED;
            }

            itemTitle = String.valueOf(batteryPercentage) + "%";
        } else if (key.equals(aircraftBatteryTempKey)) {
            changedItem = airBatteryTemp;
            // The value must unbox as a Float for this cast. It is printed with one decimal in the
            // default locale, so 24.56 shows as "24.6° C", with a comma where the locale uses one.
            itemTitle = String.format(Locale.getDefault(), "%.1f", (float) o) + "° C";
        } else if (sdCardKeys.contains(key)) {
            changedItem = sdCardItem;
            initSdCardField(o, key);
            itemTitle = updateSdCardItemStr();
            titleColor = updateSdCardItemColor();
            if (changedItem != null) {
                // The format button is enabled only while a card is reported inserted.
                changedItem.setButtonEnabled(isSdCardInserted);
            }
        } else if (key.equals(intelligentFlightAssistantKey)) {
            // The value must unbox as a Boolean. The vision text and color are derived from it at
            // once.
            isObstacleAvoidanceEnabled = (boolean) o;
            changedItem = visionItem;
            itemTitle = updateVisionItemStr();
            titleColor = updateVisionItemColor();
        }

        // Cleared here so that updateWidget notifies only the rows touched by this update.
        itemsToModify.clear();
        if (changedItem != null) {
            // A missing or empty title shows the unknown text in gray, overriding any color chosen
            // above.
            if (itemTitle == null || itemTitle.isEmpty()) {
                itemTitle = getResources().getString(R.string.value_unknown);
                titleColor = Color.GRAY;
            }

            changedItem.setValue(itemTitle);
            changedItem.setValueColor(titleColor);
        }

        // A false connection value resets the aircraft rows, and a false remote controller value
        // resets the three remote controller rows. Both run after the clear above, so the reset
        // rows are notified in this same update.
        if (key.equals(connectionKey)) {
            boolean isConnected = (boolean) o;
            if (!isConnected) {
                addItemsOnDisconnect();
            }
        } else if (key.equals(remoteConnectionKey)) {
            boolean hasRemote = (boolean) o;
            if (!hasRemote) {
                addItemsOnRemoteDisconnect();
            }
        }

        itemsToModify.add(changedItem);

        // Battery inputs are stored after the row handling. The battery row itself is recomputed
        // from all four of them when updateWidget calls updateBatteryStatus.
        if (key.equals(batteryChargeRemainingKey)) {
        	batteryPercentage = (int) o;
        }
        else if (key.equals(batteryConnectionStateKey)) {
        	batteryConnectionState = (ConnectionState) o;
        }
        else if (key.equals(flightControllerBatteryPercentageToGoHomeKey)) {
	        goHomeBattery = (int) o;
        }
        else if (key.equals(flightControllerBatteryThresholdKey)) {
        	batteryWarningLevel = (BatteryThresholdBehavior) o;
        }
    }

    /**
     * 基础类添加item的点击时间监听
     */
    @Override
    public void updateSelectedItem(ListItem item, View view) {
        // Only the SD card and compass rows react to a tap, each with its own confirm dialog; taps
        // on other rows do nothing.
        if (item.equals(sdCardItem)) {
            formatSDCard();
        } else if (item.equals(compassItem)) {
            calibrateCompass();
        }
    }

    @Override
    public void updateTitle(TextView textView) {
        if (textView != null) {
            textView.setText(R.string.aircraft_status);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        // Notifies each row collected by the last transformValue call, by its position in the
        // adapter.
        for (ListItem item : itemsToModify) {
            adapter.notifyItemChanged(adapter.indexOfItem(item));
        }

	    // Any of these four keys can change the battery result, so the row and the posted
	    // BatteryEvent are recomputed from the stored values together.
	    if (key.equals(batteryChargeRemainingKey)
			    || key.equals(batteryConnectionStateKey)
			    || key.equals(flightControllerBatteryPercentageToGoHomeKey)
			    || key.equals(flightControllerBatteryThresholdKey)) {
		    updateBatteryStatus();
        }
    }

	private void registerEvent() {
		// Only the first call after construction or after an unregister builds the subscriptions.
		if (isEventRegistered.compareAndSet(false, true)) {
			final Resources resources = getResources();

			// An RxJava 1 CompositeSubscription cannot be reused once unsubscribed, because it
			// unsubscribes anything added later. unregisterEvent therefore drops it, and a fresh
			// one is built here.
			if (this.subscriptions == null) {
				this.subscriptions = new CompositeSubscription();
			}

			// Each PreFlightCheckListControlEvent flips the panel between VISIBLE and GONE on the
			// main thread, so an outside sender can open or close it.
			Subscription openSubscription = UXSDKEventBus.getInstance()
					.register(Events.PreFlightCheckListControlEvent.class)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Events.PreFlightCheckListControlEvent>() {
						@Override
						public void call(Events.PreFlightCheckListControlEvent preFlightCheckListControlEvent) {
							PreFlightCheckListPanel.this.setVisibility(PreFlightCheckListPanel.this.getVisibility() == View.VISIBLE
									? View.GONE
									: View.VISIBLE);
						}
					});
			this.subscriptions.add(openSubscription);

			// 飞行提示事件
			LogicManager.getInstance().startFPVTipLogic();
			// Each logic is started through LogicManager before its stream is subscribed. The
			// overall row takes FPV tip messages, and every stream below writes its own row the
			// same way.
			Subscription fpvTipSubscription = this.fpvTipObservable.subscribe(new Action1<FPVTipLogic.FPVTipEvent>() {
				@Override
				public void call(FPVTipLogic.FPVTipEvent fPVTipEvent) {
					Message message = fPVTipEvent.getMessage();
					updateListItemUsingLogicMessage(overallItem, message, resources);
				}
			});
			this.subscriptions.add(fpvTipSubscription);

            // 检查Gimbal状态
			LogicManager.getInstance().startGimbalLogic();
			Subscription gimbalSubscription = this.gimbalObservable.subscribe(new Action1<GimbalLogic.GimbalEvent>() {
				@Override
				public void call(GimbalLogic.GimbalEvent gimbalEvent) {
					Message message = gimbalEvent.getMessage();
					updateListItemUsingLogicMessage(gimbalItem, message, resources);
				}
			});
			this.subscriptions.add(gimbalSubscription);

			// 检查遥控器通道信号质量
			LogicManager.getInstance().startRadioChannelQualityLogic();
			Subscription radioSubscription = this.radioObservable.subscribe(new Action1<RadioChannelQualityLogic.RadioChannelQualityEvent>() {
				@Override
				public void call(RadioChannelQualityLogic.RadioChannelQualityEvent radioChannelQualityEvent) {
					Message message = radioChannelQualityEvent.getMessage();
					updateListItemUsingLogicMessage(radioItem, message, resources);
				}
			});
			this.subscriptions.add(radioSubscription);

			// 惯性测量单元状态检查(IMU Status Check)
			LogicManager.getInstance().startIMULogic();
			Subscription imuSubscription = this.imuObservable.subscribe(new Action1<IMULogic.IMUEvent>() {
				@Override
				public void call(IMULogic.IMUEvent imuEvent) {
					Message message = imuEvent.getMessage();
					updateListItemUsingLogicMessage(imuItem, message, resources);
				}
			});
			this.subscriptions.add(imuSubscription);

            // 电调状态检查(ESC Status Check)
			LogicManager.getInstance().startESCLogic();
			Subscription escSubscription = this.escObservable.subscribe(new Action1<ESCLogic.ESCEvent>() {
				@Override
				public void call(ESCLogic.ESCEvent escEvent) {
					Message message = escEvent.getMessage();
					updateListItemUsingLogicMessage(escItem, message, resources);
				}
			});
			this.subscriptions.add(escSubscription);

            // 视觉传感器状态检查(VisionSensors Status Check)
			LogicManager.getInstance().startVisionLogic();
			// Vision events write the row that the obstacle avoidance key also writes in
			// transformValue, so the later of the two is what the row shows.
			Subscription visionSubscription = this.visionObservable.subscribe(new Action1<VisionLogic.VisionEvent>() {
				@Override
				public void call(VisionLogic.VisionEvent visionEvent) {
					Message message = visionEvent.getMessage();
					updateListItemUsingLogicMessage(visionItem, message, resources);
				}
			});
			this.subscriptions.add(visionSubscription);

            // 罗盘状态检查(CompassStatusCheck)
			LogicManager.getInstance().startCompassLogic();
			Subscription compassSubscription = this.compassObservable.subscribe(new Action1<CompassLogic.CompassEvent>() {
				@Override
				public void call(CompassLogic.CompassEvent compassEvent) {
					Message message = compassEvent.getMessage();
					updateListItemUsingLogicMessage(compassItem, message, resources);
				}
			});
			this.subscriptions.add(compassSubscription);
		}
	}

	private void unregisterEvent() {
		// Unsubscribing only when registered keeps a second hide from touching a composite that is
		// already gone. The field is set to null so that registerEvent builds a new one.
		if (this.isEventRegistered.compareAndSet(true, false) && !this.subscriptions.isUnsubscribed()) {
			this.subscriptions.unsubscribe();
			this.subscriptions = null;
		}
	}

	/**
	 * Adds the rows in a fixed order and skips each row whose bit is set in excludeItem. For
	 * excludeItem 3 (bits 1 and 2), neither the overall row nor the flight mode row is created,
	 * and both fields stay null.
	 */
	private void initItems(ItemAdapter adapter, int excludeItem) {
        Resources resources = getResources();
        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.OVERVIEW)) {
            overallItem = ListItem.create(R.drawable.ic_checklist_overall, resources.getString(R.string.overall_status),
                    resources.getString(R.string.value_unknown), Color.GRAY);
            adapter.addItem(overallItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.FLIGHT_MODE)) {
            flightItem = ListItem.create(
                    R.drawable.ic_topbar_flight_mode,
                    resources.getString(R.string.flight_mode),
                    resources.getString(R.string.value_unknown),
                    Color.GRAY);
            adapter.addItem(flightItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.COMPASS)) {
            compassItem = ListItem.create(R.drawable.ic_checklist_compass,
                    resources.getString(R.string.compass),
                    resources.getString(R.string.value_unknown),
                    Color.GRAY,
                    resources.getString(R.string.compass_calibrate));

            adapter.addItem(compassItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.IMU_STATUS)) {
	        imuItem = ListItem.create(R.drawable.ic_checklist_imu,
			        resources.getString(R.string.imu),
			        resources.getString(R.string.value_unknown),
			        Color.GRAY);
	        adapter.addItem(imuItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.ESC_STATUS)) {
	        escItem = ListItem.create(R.drawable.ic_checklist_esc,
			        resources.getString(R.string.esc_status),
			        resources.getString(R.string.value_unknown),
			        Color.GRAY);
	        adapter.addItem(escItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.VISION_SENSORS)) {
	        visionItem = ListItem.create(R.drawable.visual_enable,
			        resources.getString(R.string.vision_status),
			        resources.getString(R.string.value_unknown),
			        Color.GRAY);
	        adapter.addItem(visionItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.RADIO_CHANNEL_QUALITY)) {
	        radioItem = ListItem.create(R.drawable.ic_checklist_radio_channel_quality,
			        resources.getString(R.string.radio_quality),
			        resources.getString(R.string.value_unknown),
			        Color.GRAY);

            adapter.addItem(radioItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.REMOTE_CONTROLLER_MODE)) {
            remoteModeItem = ListItem.create(R.drawable.ic_camera_setting_remote, resources.getString(R.string.remote_controller_mode),
                    resources.getString(R.string.value_unknown), Color.GRAY);
            adapter.addItem(remoteModeItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.AIRCRAFT_BATTERY)) {
            // The aircraft battery row starts with the default value text in red, not the gray
            // unknown text, and a disconnect resets it to the same pair.
            airBatteryItem = ListItem.create(
                    R.drawable.ic_camera_setting_battery,
                    resources.getString(R.string.aircraft_battery),
                    resources.getString(R.string.string_default_value),
                    Color.RED);
            adapter.addItem(airBatteryItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.REMOTE_CONTROLLER_BATTERY)) {
            rcBatteryItem = ListItem.create(R.drawable.ic_checklist_controler_battery,
                    resources.getString(R.string.remote_controller_battery),
                    resources.getString(R.string.value_unknown),
                    Color.GRAY);

            adapter.addItem(rcBatteryItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.AIRCRAFT_BATTERY_TEMPERATURE)) {
            airBatteryTemp = ListItem.create(R.drawable.ic_checklist_aircraft_battery_temperature,
                    resources.getString(R.string.aircraft_battery_temperature),
                    resources.getString(R.string.value_unknown),
                    Color.GRAY);

            adapter.addItem(airBatteryTemp);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.REMAINING_STORAGE_CAPACITY)) {
            // The SD card row and the compass row are the only rows created with a button label;
            // taps on them are handled by updateSelectedItem.
            sdCardItem = ListItem.create(R.drawable.ic_checklist_sdcard,
                    resources.getString(R.string.sd_card_capacity),
                    resources.getString(R.string.value_unknown),
                    Color.GRAY,
                    resources.getString(R.string.sd_card_format));

            adapter.addItem(sdCardItem);
        }

        if (!ExcludeItem.isItemExcluded(excludeItem, ExcludeItem.GIMBAL_STATUS)) {
	        gimbalItem = ListItem.create(R.drawable.ic_checklist_gimbal,
			        resources.getString(R.string.preflight_checklist_gimbal_status),
			        resources.getString(R.string.value_unknown),
			        Color.GRAY);
	        adapter.addItem(gimbalItem);
        }

        // Created last. transformValue clears and fills this list, so initView must have run
        // before any key value arrives.
        itemsToModify = new ArrayList<>();
    }

    /**
     * Resets the aircraft rows after the product disconnects. The ESC and overall rows are not
     * reset here, and the radio and remote controller rows are handled by
     * addItemsOnRemoteDisconnect.
     */
    private void addItemsOnDisconnect() {
        addItemOnDisconnect(flightItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(compassItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(imuItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(visionItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(airBatteryItem, R.string.string_default_value, Color.RED);
        addItemOnDisconnect(airBatteryTemp, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(sdCardItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(gimbalItem, R.string.value_unknown, Color.GRAY);
    }

    /**
     * Runs when the product reports no remote controller, returning the radio, mode and charge
     * rows to the gray unknown text.
     */
    private void addItemsOnRemoteDisconnect() {
        addItemOnDisconnect(radioItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(remoteModeItem, R.string.value_unknown, Color.GRAY);
        addItemOnDisconnect(rcBatteryItem, R.string.value_unknown, Color.GRAY);
    }

    /**
     * Resets one row to a disconnected value and colour; an excluded row (null) is skipped.
     */
    private void addItemOnDisconnect(ListItem item, int valueId, @ColorInt int color) {
        if (item != null) {
            item.setValue(getResources().getString(valueId));
            item.setValueColor(color);
            itemsToModify.add(item);
        }
    }

    @ColorInt
    private int updateVisionItemColor() {
        // Green when obstacle avoidance is enabled, yellow otherwise.
        return isObstacleAvoidanceEnabled ? Color.GREEN : getResources().getColor(R.color.yellow);
    }

    private String updateVisionItemStr() {
        return isObstacleAvoidanceEnabled ? context.getString(R.string.normal) :
                context.getString(R.string.disabled);
    }

    @ColorInt
    private int updateSdCardItemColor() {
        // Green needs some remaining space or a PC link, plus every flag in its good state. For
        // example, 1024 MB remaining with the verified and formatted flags true and all others
        // false gives green; until the formatted key has reported true, the row stays yellow.
        if ((sdCardRemainingSpace != 0 || isUSBConnected) && !isSdCardFull && !isSdCardSlow && isSdCardValid
                && !isSdCardIllegal && !isSdCardWriteProtected
                && isSdCardFormatted
                && !isSdCardFormatting
                && !isSdCardBusy
                && !isSdCardHasUnknownError
                && !isSdCardInitializing
                && !isSdCardRepairingFiles
                && !sdCardNeedsFormatting
                && !isSdCardWriteSlow) {
            return Color.GREEN;
        }

        return getResources().getColor(R.color.yellow);
    }

    private String updateSdCardItemStr() {
        String sdHint;
        // The checks run in priority order and the first match wins, so a card that is both full
        // and slow shows the full text. A PC connection with 0 remaining is checked even before
        // the inserted flag.
        if (sdCardRemainingSpace == 0 && isUSBConnected) {
            sdHint = context.getString(R.string.sd_card_usb_connected);
        } else if (!isSdCardInserted) {
            sdHint = context.getString(R.string.sd_card_missing);
        } else if (isSdCardFull) {
            sdHint = context.getString(R.string.sd_card_full);
        } else if (isSdCardSlow) {
            sdHint = context.getString(R.string.sd_card_slow);
        } else if (!isSdCardValid || isSdCardIllegal) {
            sdHint = context.getString(R.string.sd_card_invalid);
        } else if (isSdCardWriteProtected) {
            sdHint = context.getString(R.string.sd_card_write_protect);
        } else if (!isSdCardFormatted) {
            sdHint = context.getString(R.string.sd_card_not_formatted);
        } else if (isSdCardFormatting) {
            sdHint = context.getString(R.string.sd_card_formatting);
        } else if (isSdCardBusy) {
            sdHint = context.getString(R.string.sd_card_busy);
        } else if (isSdCardHasUnknownError) {
            sdHint = context.getString(R.string.sd_card_unknown_error);
        } else if (isSdCardInitializing) {
            sdHint = context.getString(R.string.sd_card_initial);
        } else if (isSdCardRepairingFiles) {
            sdHint = context.getString(R.string.sd_card_recover_file);
        } else if (sdCardNeedsFormatting) {
            sdHint = context.getString(R.string.sd_card_needs_formatting);
        } else if (isSdCardWriteSlow) {
            sdHint = context.getString(R.string.sd_card_write_slow);
        } else {
            // Reached only when no flag is set. For example, 2048 remaining fills the remaining
            // space string with 2048.
            sdHint = context.getString(R.string.sd_card_remaining_space, sdCardRemainingSpace);
        }

        return sdHint;
    }

    private void initSdCardField(Object o, DJIKey key) {
        // The remaining space value must unbox as an Integer and every flag as a Boolean. A key
        // not listed here leaves all fields unchanged.
        if (key.equals(sdCardRemainingSpaceKey)) {
            sdCardRemainingSpace = (int) o;
        } else if (key.equals(sdCardInsertedKey)) {
            isSdCardInserted = (boolean) o;
        } else if (key.equals(sdCardFullKey)) {
            isSdCardFull = (boolean) o;
        } else if (key.equals(sdCardSlowKey)) {
            isSdCardSlow = (boolean) o;
        } else if (key.equals(sdCardValidKey)) {
            isSdCardValid = (boolean) o;
        } else if (key.equals(sdCardReadOnlyKey)) {
            isSdCardWriteProtected = (boolean) o;
        } else if (key.equals(sdCardIsFormattedKey)) {
            isSdCardFormatted = (boolean) o;
        } else if (key.equals(sdCardFormattingKey)) {
            isSdCardFormatting = (boolean) o;
        } else if (key.equals(sdCardIllegalKey)) {
            isSdCardIllegal = (boolean) o;
        } else if (key.equals(sdCardBusyKey)) {
            isSdCardBusy = (boolean) o;
        } else if (key.equals(sdCardHasErrorKey)) {
            isSdCardHasUnknownError = (boolean) o;
        } else if (key.equals(sdCardInitializingKey)) {
            isSdCardInitializing = (boolean) o;
        } else if (key.equals(sdCardRepairingFilesKey)) {
            isSdCardRepairingFiles = (boolean) o;
        } else if (key.equals(sdCardNeedsFormattingKey)) {
            sdCardNeedsFormatting = (boolean) o;
        } else if (key.equals(sdCardWriteSlowKey)) {
            isSdCardWriteSlow = (boolean) o;
        } else if (key.equals(sdUSBConnectedKey)) {
            isUSBConnected = (boolean) o;
        }
    }

    /**
     * Maps the stored battery fields to one Message. LAND_IMMEDIATELY gives ERROR. Otherwise, a
     * charge at or below the go-home percentage, or a GO_HOME behaviour, gives WARNING, and
     * anything else gives GOOD. A known connection state other than NORMAL then overrides the
     * result with OFFLINE.
     */
    private void updateBatteryStatus() {
    	final Resources resources = getResources();
        // The format prints the charge followed by a percent sign, so 45 becomes "45%".
        final String title = String.format("%1d%%", batteryPercentage);

	    Message.Type type;
	    String description;
	    if (batteryWarningLevel == BatteryThresholdBehavior.LAND_IMMEDIATELY) {
		    type = Message.Type.ERROR;
		    description = BATTERY_LOW_CRITICAL;
	    } else if ((batteryPercentage <= goHomeBattery) || (batteryWarningLevel == BatteryThresholdBehavior.GO_HOME)) {
		    type = Message.Type.WARNING;
		    description = BATTERY_LOW_WARNING;
	    } else {
		    type = Message.Type.GOOD;
		    description = null;
	    }

	    // A null connection state leaves the charge-based result in place.
	    if ((this.batteryConnectionState != null)
			    && (this.batteryConnectionState != ConnectionState.NORMAL)) {
		    type = Message.Type.OFFLINE;
		    description = BATTERY_CONNECTION_ERROR;
	    }

	    // Skipping an unchanged message avoids rewriting the row and reposting a BatteryEvent each
	    // time one of the four keys repeats a value.
	    if ((this.previousBatteryMessage != null) && this.previousBatteryMessage.equals(type, title, description))
	    {
		    return;
	    }

	    Message message = new Message(type, title, description);
	    this.updateListItemUsingLogicMessage(this.airBatteryItem, message, resources);
	    // The same message is posted on LogicEventBus as a BatteryEvent, so other subscribers see
	    // the battery state shown in this row.
	    LogicEventBus.getInstance().post(new BatteryLogic.BatteryEvent(message));
	    this.previousBatteryMessage = message;
    }

    private void updateListItemUsingLogicMessage(ListItem item, Message message, Resources resources) {
        // Returns early only without a message or row (an excluded row); an unchanged title still
        // takes the color of the message type.
        if ((message == null) || (item == null)) {
            return;
        }

	    item.setValue(message.getTitle());
        @ColorInt
        int color;
        // ERROR maps to red, WARNING to yellow and OFFLINE to gray; GOOD and any other type map to
        // green.
        switch (message.getType()) {
            case ERROR:
                color = resources.getColor(R.color.red);
                break;

            case WARNING:
                color = resources.getColor(R.color.yellow);
                break;
            case OFFLINE:
                color = Color.GRAY;
                break;
            default:
                color = Color.GREEN;
                break;
        }

	    item.setValueColor(color);
	    // The index is read now, and only the notification is posted to the view's thread.
	    final int itemIndex = adapter.indexOfItem(item);

	    post(new Runnable() {
			    @Override
			    public void run() {
				    adapter.notifyItemChanged(itemIndex);
			    }
		    }
	    );
    }

    /**
     * The right button dismisses the dialog, starts CompassCalibratingWorkFlow with a null
     * argument and hides the panel. The left button only dismisses, and the checkbox callback does
     * nothing.
     */
    private void calibrateCompass() {
        final SlidingDialog.OnEventListener listener = new SlidingDialog.OnEventListener() {
            @Override
            public void onCbChecked(DialogInterface dialogInterface, boolean checked, int which) {

            }

            @Override
            public void onLeftBtnClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }

            @Override
            public void onRightBtnClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                CompassCalibratingWorkFlow.startCalibration(null);
                setVisibility(GONE);
            }
        };
        UiUtil.showConfirmDialog(getContext(), getContext().getString(R.string.compass_calibration_confirm), listener);
    }

    /**
     * The right button dismisses the dialog and calls SsdColorConverter.formatSdCard with the
     * view's context. The left button only dismisses.
     */
    private void formatSDCard() {
        final SlidingDialog.OnEventListener listener = new SlidingDialog.OnEventListener() {
            @Override
            public void onCbChecked(DialogInterface dialogInterface, boolean checked, int which) {

            }

            @Override
            public void onLeftBtnClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }

            @Override
            public void onRightBtnClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

                SsdColorConverter.formatSdCard(getContext());
            }
        };
        UiUtil.showConfirmDialog(getContext(), getContext().getString(R.string.camera_setting_format_sdcard_confirm), listener);
    }

    /**
     * Styles are compared by value(), and the labels are fixed English strings. A value matching
     * none of the four styles keeps the unknown text.
     */
    private String getRemoteControllerModeName(@NonNull AircraftMappingStyle mode) {
        String mappedMode = getResources().getString(R.string.value_unknown);

        if (mode.value() == AircraftMappingStyle.STYLE_1.value()) {
            mappedMode = "Mode 1";
        } else if (mode.value() == AircraftMappingStyle.STYLE_2.value()) {
            mappedMode = "Mode 2";
        } else if (mode.value() == AircraftMappingStyle.STYLE_3.value()) {
            mappedMode = "Mode 3";
        } else if (mode.value() == AircraftMappingStyle.STYLE_CUSTOM.value()) {
            mappedMode = "Custom";
        }
        return mappedMode;
    }

    /**
     * Bit flags for the excludeItem attribute. Each row owns one power-of-two bit, so masks
     * combine by OR or by addition; for example, 1 << 12 = 4096 hides only the gimbal row.
     */
    private enum ExcludeItem {
        NONE(0),
        OVERVIEW(1),
        FLIGHT_MODE(1 << 1),
        COMPASS(1 << 2),
        IMU_STATUS(1 << 3),
        ESC_STATUS(1 << 4),
        VISION_SENSORS(1 << 5),
        RADIO_CHANNEL_QUALITY(1 << 6),
        REMOTE_CONTROLLER_MODE(1 << 7),
        AIRCRAFT_BATTERY(1 << 8),
        REMOTE_CONTROLLER_BATTERY(1 << 9),
        AIRCRAFT_BATTERY_TEMPERATURE(1 << 10),
        REMAINING_STORAGE_CAPACITY(1 << 11),
        GIMBAL_STATUS(1 << 12);

        private final int value;

        ExcludeItem(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        static boolean isItemExcluded(int configValue, ExcludeItem excludedItem) {
            // True when every bit of the item's value is present in the mask. For NONE, whose
            // value is 0, this holds for any mask.
            return (configValue & excludedItem.value()) == excludedItem.value;
        }
    }
}
