/*
 * Shows drone settings read through DJI keys and sends the user's changes back, and it also edits
 * two battery actions that are stored locally through Setting. onCreateView builds the choice
 * lists, binds the views and, when DjiWrappers reports a model, registers one ValueListener per
 * key and reads every value. Each value callback posts its update to a view so it runs on the UI
 * thread, and spinners detach their selection listener while being set so that a value read from
 * the drone is not sent back as a user choice. A user change goes through setValue with a callback
 * that, on failure, shows a toast and reads every key again. onDestroyView closes the setting
 * monitor, removes the listeners and saves the battery actions.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import dji.common.error.DJIError;
import dji.common.remotecontroller.AircraftMappingStyle;
import dji.common.remotecontroller.CustomButtonTags;
import dji.keysdk.DJIKey;
import dji.sdk.flightcontroller.FlightAssistant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.function.Functions;
import jp.solleria.android.hec.BaseFragment;
import jp.solleria.android.hec.Labels;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.hec.Selections.Wrapper;
import jp.solleria.android.logger.simple.Log;

import static jp.solleria.android.hec.Selections.makeSpinnerAdapter;
import static jp.solleria.android.hec.Selections.positionOfRawValue;
import static jp.solleria.android.util.view.ViewUtils.setEnabledRecursively;

/**
 * ドローン設定。
 */
public class DroneSettingFragment extends BaseFragment {

    /**
     * The altitude range is inclusive, so it gives 481 spinner entries in which position i stands
     * for i + 20 metres (position 0 is 20 m).
     */
    private static final int MIN_FLIGHT_ALTITUDE = 20;
    private static final int MAX_FLIGHT_ALTITUDE = 500;
    /**
     * The threshold range is inclusive, so it gives 41 entries in which position i stands for i +
     * 10 percent.
     */
    private static final int MIN_BATTERY_THRESHOLD = 10;
    private static final int MAX_BATTERY_THRESHOLD = 50;

    private View root;
    private Spinner maxAltitudeSpinner;
    private Spinner goHomeMinAltitudeSpinner;
    private Spinner controlModeSpinner;
    private Spinner button1FunctionSpinner;
    private Spinner button2FunctionSpinner;
    private Spinner lowBatteryThresholdSpinner;
    private Spinner seriousLowBatteryThresholdSpinner;
    private CheckBox lowBatteryGoHomeFlag;
    private CheckBox lowBatteryLandingFlag;
    private CheckBox seriousLowBatteryGoHomeFlag;
    private CheckBox seriousLowBatteryLandingFlag;
    private CheckBox collisionAvoidanceFlag;
    private CheckBox visionAssistedPositioningFlag;
    private CheckBox gimbalPitchRangeExtensionFlag;
    private PreferenceMonitor settingMonitor;
    /**
     * The same ValueListener instance is passed to getValue, addListener and removeListener, so
     * this list is built once in onCreateView and must not be rebuilt while monitoring, or
     * stopMonitoring would not remove the registered instances.
     */
    private List<Pair<DJIKey, ValueListener>> listeners;
    /**
     * These views hold the locally stored battery-action settings; setDroneItemEnabled restores
     * their enabled state after it enables or disables everything under root.
     */
    private List<View> notDroneItems;
    private TextView sdcardTotalLabel;
    private TextView sdcardRemainLabel;
    private List<Wrapper<Integer>> flightAltitude;
    private List<Wrapper<AircraftMappingStyle>> controlModes;
    private List<Wrapper<ButtonFunction>> button1Functions;
    private List<Wrapper<ButtonFunction>> button2Functions;
    private List<Wrapper<Integer>> batteryThresholds;
    /**
     * Last known tags for the two custom buttons, starting as nop for both until the drone
     * reports. Each button listener builds the new tags from this value so the other button's tag
     * is kept.
     */
    private CustomButtonTags buttonTags;

    /**
     * インスタンス生成。
     *
     * @return インスタンス
     */
    static DroneSettingFragment newInstance() {
        return new DroneSettingFragment();
    }

    /**
     * リスナーを生成。
     *
     * @return リスト
     */
    @NonNull
    List<Pair<DJIKey, ValueListener>> makeListeners() {
        // Returns 11 key/listener pairs, each typed to the value class of its key. The
        // collision-avoidance and vision-positioning entries pass their own error handlers, which
        // retry through FlightAssistant; the other entries pass a description string instead.
        return Arrays.asList(
                new Pair<>(DjiKeys.SDCARD_TOTAL_SPACE_IN_MB, ValueListener.make(Integer.class, "Getting SD card size", this::onGetSdcardTotalSpaceInMb)),
                new Pair<>(DjiKeys.SDCARD_REMAINING_SPACE_IN_MB, ValueListener.make(Integer.class, "Getting SD card remaining size", this::onGetSdcardRemainingSize)),
                new Pair<>(DjiKeys.MAX_FLIGHT_HEIGHT, ValueListener.make(Integer.class, "Getting max altitude", this::onGetMaxFlightHeight)),
                new Pair<>(DjiKeys.GO_HOME_HEIGHT_IN_METERS, ValueListener.make(Integer.class, "Getting go home min altitude", this::onGetGoHomeHeightInMeters)),
                new Pair<>(DjiKeys.AIRCRAFT_MAPPING_STYLE, ValueListener.make(AircraftMappingStyle.class, "Getting controller mode", this::onGetAircraftMappingStyle)),
                new Pair<>(DjiKeys.CUSTOM_BUTTON_TAGS, ValueListener.make(CustomButtonTags.class, "Getting custom button tags", this::onGetCustomButtonTags)),
                new Pair<>(DjiKeys.LOW_BATTERY_WARNING_THRESHOLD, ValueListener.make(Integer.class, "Getting low battery threshold", this::onGetLowBatteryWarningThreshold)),
                new Pair<>(DjiKeys.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, ValueListener.make(Integer.class, "Getting serious low battery threshold", this::onGetSeriousLowBatteryWarningThreshold)),
                new Pair<>(
                        DjiKeys.COLLISION_AVOIDANCE_ENABLED,
                        ValueListener.make(
                                Boolean.class,
                                this::onGetCollisionAvoidanceEnabled,
                                this::onGetCollisionAvoidanceEnabledError
                        )
                ),
                new Pair<>(
                        DjiKeys.VISION_ASSISTED_POSITIONING_ENABLED,
                        ValueListener.make(
                                Boolean.class,
                                this::onGetVisionAssistedPositioningEnabled,
                                this::onGetVisionAssistedPositioningEnabledError
                        )
                ),
                new Pair<>(
                        DjiKeys.PITCH_RANGE_EXTENSION_ENABLED,
                        ValueListener.make(
                                Boolean.class,
                                "Getting whether gimbal range extension is enabled",
                                this::onGetPitchRangeExtensionEnabled)
                )
        );
    }

    /**
     * SD カード全体サイズを取得した。
     *
     * @param sizeInMb サイズ
     */
    private void onGetSdcardTotalSpaceInMb(int sizeInMb) {
        // SD sizes are in MB and are formatted by getStorageSizeLabel; posting to the label makes
        // setText run on the UI thread.
        this.sdcardTotalLabel.post(
                () -> this.sdcardTotalLabel.setText(getStorageSizeLabel(sizeInMb))
        );
    }

    /**
     * SD カード残りサイズを取得した。
     *
     * @param sizeInMb サイズ
     */
    private void onGetSdcardRemainingSize(int sizeInMb) {
        this.sdcardRemainLabel.post(
                () -> this.sdcardRemainLabel.setText(getStorageSizeLabel(sizeInMb))
        );
    }

    /**
     * 最大高度を取得した。
     *
     * @param altitude 高度
     */
    private void onGetMaxFlightHeight(int altitude) {
        // The listener is removed before setSelection and put back after, so this programmatic
        // selection is not taken as a user choice and sent back to the drone. Example: 120 m maps
        // to position 100 of flightAltitude.
        this.maxAltitudeSpinner.post(
                () -> {
                    this.maxAltitudeSpinner.setOnItemSelectedListener(null);
                    this.maxAltitudeSpinner.setSelection(positionOfRawValue(altitude, this.flightAltitude, 0), false);
                    this.maxAltitudeSpinner.setOnItemSelectedListener(this.onMaxAltitudeSelected);
                }
        );
    }

    /**
     * 帰還時高度を取得した。
     *
     * @param altitude 高度
     */
    private void onGetGoHomeHeightInMeters(int altitude) {
        // Uses the same 20–500 m list as the max altitude spinner and follows the same detach,
        // select, reattach order.
        this.goHomeMinAltitudeSpinner.post(
                () -> {
                    this.goHomeMinAltitudeSpinner.setOnItemSelectedListener(null);
                    this.goHomeMinAltitudeSpinner.setSelection(positionOfRawValue(altitude, this.flightAltitude, 0), false);
                    this.goHomeMinAltitudeSpinner.setOnItemSelectedListener(this.onGoHomeMinAltitudeSelected);
                }
        );
    }

    /**
     * コントローラーのマッピングを取得した。
     *
     * @param mode モード
     */
    private void onGetAircraftMappingStyle(AircraftMappingStyle mode) {
        // controlModes has no UNKNOWN entry, so the position is looked up among the known styles
        // only.
        this.controlModeSpinner.post(
                () -> {
                    this.controlModeSpinner.setOnItemSelectedListener(null);
                    this.controlModeSpinner.setSelection(positionOfRawValue(mode, this.controlModes, 0), false);
                    this.controlModeSpinner.setOnItemSelectedListener(this.onControlModeSelected);
                }
        );
    }

    /**
     * ボタンの機能を取得した。
     *
     * @param tags タグ
     */
    private void onGetCustomButtonTags(CustomButtonTags tags) {
        // Storing the tags and rebuilding the lists are done together on the UI thread.
        // updateButtonFunctionUi detaches and reattaches both button listeners itself.
        this.button1FunctionSpinner.post(
                () -> {
                    this.buttonTags = tags;
                    updateButtonFunctionUi();
                }
        );
    }

    /**
     * 低バッテリ警告閾値を取得した。
     *
     * @param threshold 閾値
     */
    private void onGetLowBatteryWarningThreshold(int threshold) {
        // Example: a threshold of 30 percent maps to position 20 of batteryThresholds; the
        // listener is detached for the same reason as the altitude spinners.
        this.lowBatteryThresholdSpinner.post(
                () -> {
                    this.lowBatteryThresholdSpinner.setOnItemSelectedListener(null);
                    this.lowBatteryThresholdSpinner.setSelection(positionOfRawValue(threshold, this.batteryThresholds, 0), false);
                    this.lowBatteryThresholdSpinner.setOnItemSelectedListener(this.onLowBatteryThresholdSelected);
                }
        );
    }

    /**
     * 重度バッテリ警告閾値を取得した。
     *
     * @param threshold 閾値
     */
    private void onGetSeriousLowBatteryWarningThreshold(int threshold) {
        // Shares the batteryThresholds list with the low-battery spinner but has its own adapter
        // and listener.
        this.seriousLowBatteryThresholdSpinner.post(
                () -> {
                    this.seriousLowBatteryThresholdSpinner.setOnItemSelectedListener(null);
                    this.seriousLowBatteryThresholdSpinner.setSelection(positionOfRawValue(threshold, this.batteryThresholds, 0), false);
                    this.seriousLowBatteryThresholdSpinner.setOnItemSelectedListener(this.onSeriousLowBatteryThresholdSelected);
                }
        );
    }

    /**
     * 衝突回避の有効無効を取得した。
     *
     * @param enabled 有効なら true
     */
    private void onGetCollisionAvoidanceEnabled(Boolean enabled) {
        setCheckedOnUiThread(this.collisionAvoidanceFlag, enabled);
    }

    /**
     * 衝突回避の有効無効取得に失敗した。
     *
     * @param e エラー
     */
    private void onGetCollisionAvoidanceEnabledError(DJIError e) {
        // When reading through the key fails, asks the FlightAssistant directly. If there is no
        // assistant, the key error is shown; if the assistant call fails, that call's error is
        // shown instead.
        getFlightAssistantWhenError(e, assistant -> assistant.getCollisionAvoidanceEnabled(DjiCallbacks.makeCompletionCallback(enabled -> setCheckedOnUiThread(this.collisionAvoidanceFlag, enabled), this::showCannotGetValue)), this::showCannotGetValue);
    }

    /**
     * 視覚補助測位の有効無効を取得した。
     *
     * @param enabled 有効なら true
     */
    private void onGetVisionAssistedPositioningEnabled(Boolean enabled) {
        setCheckedOnUiThread(this.visionAssistedPositioningFlag, enabled);
    }

    /**
     * 視覚補助測位の有効無効取得に失敗した。
     *
     * @param e エラー
     */
    private void onGetVisionAssistedPositioningEnabledError(DJIError e) {
        // Uses the same fallback as collision avoidance, but through the assistant's
        // vision-assisted-positioning getter.
        getFlightAssistantWhenError(e, assistant -> assistant.getVisionAssistedPositioningEnabled(DjiCallbacks.makeCompletionCallback(enabled -> setCheckedOnUiThread(this.visionAssistedPositioningFlag, enabled), this::showCannotGetValue)), this::showCannotGetValue);
    }

    /**
     * 角度範囲拡大モードの有効無効を取得した。
     *
     * @param enabled 有効なら true
     */
    private void onGetPitchRangeExtensionEnabled(Boolean enabled) {
        this.visionAssistedPositioningFlag.post(() -> this.gimbalPitchRangeExtensionFlag.setChecked(enabled));
    }

    /**
     * Runs callback only when a FlightAssistant is available. Otherwise it hands e, the error of
     * the first attempt, to onNoAssistant: a failed read or a failed write.
     */
    private void getFlightAssistantWhenError(@NonNull DJIError e, @NonNull Consumer<FlightAssistant> callback, @NonNull Consumer<DJIError> onNoAssistant) {
        final FlightAssistant assistant = DjiWrappers.getFlightAssistant();
        if (assistant == null) {
            onNoAssistant.accept(e);
            return;
        }
        callback.accept(assistant);
    }

    /**
     * View.post queues the change on the UI thread, so this can be called from any thread.
     */
    private void setCheckedOnUiThread(@NonNull CompoundButton button, boolean checked) {
        button.post(() -> button.setChecked(checked));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is attached to container later by the fragment framework, hence false for
        // attachToRoot.
        final View view = inflater.inflate(R.layout.fragment_drone_setting, container, false);

        // Altitude choices are built before initUi because initUi creates the spinner adapters
        // from these lists.
        this.flightAltitude = new ArrayList<>();
        for (int altitude = MIN_FLIGHT_ALTITUDE; altitude <= MAX_FLIGHT_ALTITUDE; ++altitude) {
            this.flightAltitude.add(
                    new Wrapper<>(
                            altitude,
                            Labels.getDistanceLabel(requireContext(), altitude)
                    )
            );
        }

        // UNKNOWN is left out so it can never be offered or sent as a mapping style.
        this.controlModes = new ArrayList<>();
        for (AircraftMappingStyle mode : AircraftMappingStyle.values()) {
            if (mode == AircraftMappingStyle.UNKNOWN) {
                continue;
            }
            this.controlModes.add(
                    new Wrapper<>(mode, DjiValues.getAircraftMappingStyleString(requireContext(), mode))
            );
        }

        // Each threshold is labelled through the x_percent string resource, e.g. 25 is passed as
        // its format argument.
        this.batteryThresholds = new ArrayList<>();
        for (int threshold = MIN_BATTERY_THRESHOLD; threshold <= MAX_BATTERY_THRESHOLD; ++threshold) {
            this.batteryThresholds.add(
                    new Wrapper<>(
                            threshold,
                            getString(R.string.x_percent, threshold)
                    )
            );
        }

        // A non-null starting value is needed because updateButtonFunctionUi, called from initUi,
        // reads both tags without a null check.
        this.buttonTags = new CustomButtonTags.Builder()
                .c1ButtonTag(ButtonFunction.nop.getTag())
                .c2ButtonTag(ButtonFunction.nop.getTag())
                .build();

        // The listeners must exist before startMonitoring and stopMonitoring iterate over them.
        this.listeners = makeListeners();

        initUi(view);

        // With no model reported, every drone-bound control is disabled and no listener is
        // registered; the battery-action views stay usable.
        if (DjiWrappers.getModel() == null) {
            setDroneItemEnabled(false);
        } else {
            setDroneItemEnabled(true);
            startMonitoring();
        }

        return view;
    }

    private void initUi(@NonNull View view) {
        // root is the subtree that setDroneItemEnabled enables or disables recursively.
        this.root = view.findViewById(R.id.root);
        this.sdcardTotalLabel = view.findViewById(R.id.sdcard_total);
        this.sdcardRemainLabel = view.findViewById(R.id.sdcard_remain);
        this.maxAltitudeSpinner = view.findViewById(R.id.max_altitude);
        this.goHomeMinAltitudeSpinner = view.findViewById(R.id.go_home_min_altitude);
        this.controlModeSpinner = view.findViewById(R.id.control_mode);
        this.button1FunctionSpinner = view.findViewById(R.id.button_1_function);
        this.button2FunctionSpinner = view.findViewById(R.id.button_2_function);
        this.lowBatteryThresholdSpinner = view.findViewById(R.id.low_battery_threshold);
        this.lowBatteryGoHomeFlag = view.findViewById(R.id.low_battery_go_home);
        this.lowBatteryLandingFlag = view.findViewById(R.id.low_battery_landing);
        this.seriousLowBatteryThresholdSpinner = view.findViewById(R.id.serious_low_battery_threshold);
        this.seriousLowBatteryGoHomeFlag = view.findViewById(R.id.serious_low_battery_go_home);
        this.seriousLowBatteryLandingFlag = view.findViewById(R.id.serious_low_battery_landing);
        this.collisionAvoidanceFlag = view.findViewById(R.id.collision_avoidance);
        this.visionAssistedPositioningFlag = view.findViewById(R.id.vision_assisted_positioning);
        this.gimbalPitchRangeExtensionFlag = view.findViewById(R.id.gimbal_pitch_range_extension);
        // These six views are the local battery-action labels and check boxes, which must stay
        // usable without a drone.
        this.notDroneItems = Arrays.asList(
                view.findViewById(R.id.low_battery_threshold_label),
                this.lowBatteryGoHomeFlag,
                this.lowBatteryLandingFlag,
                view.findViewById(R.id.serious_low_battery_threshold_label),
                this.seriousLowBatteryGoHomeFlag,
                this.seriousLowBatteryLandingFlag
        );

        // Tapping the SD card row only opens a confirmation dialog; the format action runs from
        // that dialog's positive button.
        view.findViewById(R.id.sdcard).setOnClickListener(
                v -> showDialog(SdCardFormatDialog.newInstance())
        );

        // Both altitude spinners share the flightAltitude list but get separate adapters.
        this.maxAltitudeSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.flightAltitude));
        this.goHomeMinAltitudeSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.flightAltitude));
        this.controlModeSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.controlModes));
        this.lowBatteryThresholdSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.batteryThresholds));
        this.seriousLowBatteryThresholdSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.batteryThresholds));
        // Initial selections are made before any listener is attached (from 434 on), so they send
        // nothing to the drone.
        this.maxAltitudeSpinner.setSelection(0, false);
        this.goHomeMinAltitudeSpinner.setSelection(0, false);
        this.controlModeSpinner.setSelection(0, false);
        this.lowBatteryThresholdSpinner.setSelection(0, false);
        this.seriousLowBatteryThresholdSpinner.setSelection(0, false);

        // Fills the button spinners from the initial nop tags until the drone reports its own
        // tags.
        updateButtonFunctionUi();

        // Stored actions are loaded before the check listeners are attached, so this first load
        // does not call saveSetting. The monitor runs loadSetting again when the stored setting
        // changes.
        loadSetting();
        this.settingMonitor = Setting.makeMonitor(
                requireActivity().getApplicationContext(), this::loadSetting
        );

        // The four boxes form two pairs of mutually exclusive choices. Example: with low-battery
        // landing checked, checking go-home saves landing first, because landing wins in
        // saveSetting. Unchecking landing then fires this listener again and saves goHome.
        for (CheckBox item : new CheckBox[]{
                this.lowBatteryGoHomeFlag,
                this.lowBatteryLandingFlag,
                this.seriousLowBatteryGoHomeFlag,
                this.seriousLowBatteryLandingFlag
        }) {
            item.setOnCheckedChangeListener(
                    (v, checked) -> {
                        saveSetting();
                        if (checked) {
                            if (v == this.lowBatteryGoHomeFlag) {
                                this.lowBatteryLandingFlag.setChecked(false);
                            } else if (v == this.lowBatteryLandingFlag) {
                                this.lowBatteryGoHomeFlag.setChecked(false);
                            } else if (v == this.seriousLowBatteryGoHomeFlag) {
                                this.seriousLowBatteryLandingFlag.setChecked(false);
                            } else if (v == this.seriousLowBatteryLandingFlag) {
                                this.seriousLowBatteryGoHomeFlag.setChecked(false);
                            }
                        }
                        // Runs after every change so the serious-battery options follow the
                        // low-battery choice.
                        updateBatteryOptionUi();
                    }
            );
        }
        // Applies the enabling rules once to the state loaded from Setting.
        updateBatteryOptionUi();

        this.maxAltitudeSpinner.setOnItemSelectedListener(this.onMaxAltitudeSelected);
        this.goHomeMinAltitudeSpinner.setOnItemSelectedListener(this.onGoHomeMinAltitudeSelected);
        this.controlModeSpinner.setOnItemSelectedListener(this.onControlModeSelected);
        this.button1FunctionSpinner.setOnItemSelectedListener(this.onButton1FunctionSelected);
        this.button2FunctionSpinner.setOnItemSelectedListener(this.onButton2FunctionSelected);
        this.lowBatteryThresholdSpinner.setOnItemSelectedListener(this.onLowBatteryThresholdSelected);
        this.seriousLowBatteryThresholdSpinner.setOnItemSelectedListener(this.onSeriousLowBatteryThresholdSelected);
        // Writes through the DJI key first, and on key failure falls back to the FlightAssistant
        // setter. A failure there is reported by checkSetValueResult, and the null Runnable means
        // nothing extra runs on success.
        this.collisionAvoidanceFlag.setOnCheckedChangeListener(
                (buttonView, checked) -> {
                    setValue(
                            DjiKeys.COLLISION_AVOIDANCE_ENABLED,
                            checked,
                            OperationCallback.make(
                                    (Runnable) null,
                                    e -> getFlightAssistantWhenError(
                                            e,
                                            assistant -> assistant.setCollisionAvoidanceEnabled(
                                                    checked,
                                                    this::checkSetValueResult
                                            ),
                                            this::onCannotSetValue
                                    )
                            )
                    );
                }
        );
        // Same key-then-FlightAssistant write path as collision avoidance, for vision-assisted
        // positioning.
        this.visionAssistedPositioningFlag.setOnCheckedChangeListener(
                (buttonView, checked) -> {
                    setValue(
                            DjiKeys.VISION_ASSISTED_POSITIONING_ENABLED,
                            checked,
                            OperationCallback.make(
                                    (Runnable) null,
                                    e -> getFlightAssistantWhenError(
                                            e,
                                            assistant -> assistant.setVisionAssistedPositioningEnabled(
                                                    checked,
                                                    this::checkSetValueResult
                                            ),
                                            this::onCannotSetValue
                                    )
                            )
                    );
                }
        );
        // Pitch range extension has no FlightAssistant fallback; only a description message is
        // given to the callback.
        this.gimbalPitchRangeExtensionFlag.setOnCheckedChangeListener(
                (buttonView, checked) -> {
                    setValue(
                            DjiKeys.PITCH_RANGE_EXTENSION_ENABLED,
                            checked,
                            OperationCallback.make("Setting pitch range extension " + checked)
                    );
                }
        );
    }

    @Override
    public void onDestroyView() {
        // The setting monitor is closed and the listeners removed before the final save, so no
        // drone or setting callback runs after the view is torn down.
        this.settingMonitor.close();
        stopMonitoring();
        saveSetting();

        super.onDestroyView();
    }

    /**
     * Field initializers run before onCreateView, but the lambda reads flightAltitude only when an
     * item is selected. The index is a list position, so index 0 sends 20 m.
     */
    private final OnItemSelectedListener onMaxAltitudeSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final int altitude = this.flightAltitude.get(index).getValue();
                setValue(DjiKeys.MAX_FLIGHT_HEIGHT, altitude, makeAfterSettingCallback("Setting max altitude " + altitude));
            }
    );
    private final OnItemSelectedListener onGoHomeMinAltitudeSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final int altitude = this.flightAltitude.get(index).getValue();
                setValue(DjiKeys.GO_HOME_HEIGHT_IN_METERS, altitude, makeAfterSettingCallback("Setting go home min altitude " + altitude));
            }
    );
    private final OnItemSelectedListener onControlModeSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final AircraftMappingStyle mode = this.controlModes.get(index).getValue();
                setValue(DjiKeys.AIRCRAFT_MAPPING_STYLE, mode, makeAfterSettingCallback("Setting control mode " + mode));
            }
    );
    /**
     * Builds new tags from the chosen function for button 1 and the current tag of button 2.
     * Choosing the unknown entry, which only displays an undefined tag, sends nothing.
     */
    private final OnItemSelectedListener onButton1FunctionSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final CustomButtonTags before = this.buttonTags;
                final ButtonFunction function = this.button1Functions.get(index).getValue();
                if ((before == null) || function == ButtonFunction.unknown) {
                    return;
                }
                setValue(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag(function.getTag()).c2ButtonTag(before.getC2ButtonTag()).build(), makeAfterSettingCallback("Setting custom button tags (" + function.getTag() + "," + before.getC2ButtonTag() + ")"));
            }
    );
    /**
     * Mirror of the button 1 listener: keeps button 1's current tag and replaces button 2's tag.
     */
    private final OnItemSelectedListener onButton2FunctionSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final CustomButtonTags before = this.buttonTags;
                final ButtonFunction function = this.button2Functions.get(index).getValue();
                if ((before == null) || function == ButtonFunction.unknown) {
                    return;
                }
                setValue(DjiKeys.CUSTOM_BUTTON_TAGS, new CustomButtonTags.Builder().c1ButtonTag(before.getC1ButtonTag()).c2ButtonTag(function.getTag()).build(), makeAfterSettingCallback("Setting custom button tags (" + before.getC1ButtonTag() + "," + function.getTag() + ")"));
            }
    );
    /**
     * Example: index 5 sends a 15 percent threshold.
     */
    private final OnItemSelectedListener onLowBatteryThresholdSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final int threshold = this.batteryThresholds.get(index).getValue();
                setValue(DjiKeys.LOW_BATTERY_WARNING_THRESHOLD, threshold, makeAfterSettingCallback("Setting low battery threshold " + threshold));
            }
    );
    private final OnItemSelectedListener onSeriousLowBatteryThresholdSelected = SelectionUtils.makeOnItemSelectedListener(
            index -> {
                final int threshold = this.batteryThresholds.get(index).getValue();
                setValue(DjiKeys.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD, threshold, makeAfterSettingCallback("Setting serious low battery threshold " + threshold));
            }
    );

    /**
     * Rebuilds both lists with every function except unknown. When a current tag is undefined, an
     * extra unknown entry labelled with the raw tag is added so the spinner can show it. The
     * listeners are detached while adapters and selections change, and each selection is found by
     * matching ButtonFunction.which of the tag against the list values.
     */
    private void updateButtonFunctionUi() {
        this.button1Functions = new ArrayList<>();
        this.button2Functions = new ArrayList<>();
        for (ButtonFunction function : ButtonFunction.values()) {
            if (function == ButtonFunction.unknown) {
                continue;
            }
            this.button1Functions.add(new Wrapper<>(function, function.getLabel(requireContext())));
            this.button2Functions.add(new Wrapper<>(function, function.getLabel(requireContext())));
        }
        final CustomButtonTags tags = this.buttonTags;
        if (ButtonFunction.isUndefined(tags.getC1ButtonTag())) {
            this.button1Functions.add(new Wrapper<>(ButtonFunction.unknown, ButtonFunction.unknown.getLabel(requireContext()) + " " + tags.getC1ButtonTag()));
        }
        if (ButtonFunction.isUndefined(tags.getC2ButtonTag())) {
            this.button2Functions.add(new Wrapper<>(ButtonFunction.unknown, ButtonFunction.unknown.getLabel(requireContext()) + " " + tags.getC2ButtonTag()));
        }
        this.button1FunctionSpinner.setOnItemSelectedListener(null);
        this.button2FunctionSpinner.setOnItemSelectedListener(null);
        this.button1FunctionSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.button1Functions));
        this.button2FunctionSpinner.setAdapter(makeSpinnerAdapter(requireContext(), this.button2Functions));
        this.button1FunctionSpinner.setSelection(positionOfRawValue(ButtonFunction.which(tags.getC1ButtonTag()), this.button1Functions, 0), false);
        this.button2FunctionSpinner.setSelection(positionOfRawValue(ButtonFunction.which(tags.getC2ButtonTag()), this.button2Functions, 0), false);
        this.button1FunctionSpinner.setOnItemSelectedListener(this.onButton1FunctionSelected);
        this.button2FunctionSpinner.setOnItemSelectedListener(this.onButton2FunctionSelected);
    }

    /**
     * Every drone write in this class goes through here; the callback may be null.
     */
    private <T> void setValue(@NonNull DJIKey key, @NonNull T value, @Nullable OperationCallback callback) {
        DjiWrappers.setValue(key, value, callback);
    }

    @NonNull
    private String getStorageSizeLabel(int megabyte) {
        // Values above 1000 MB are shown in decimal gigabytes with one decimal, e.g. 15500 gives
        // 15.5; exactly 1000 is still shown in MB. Locale.US keeps '.' as the decimal point.
        if (megabyte > 1000) {
            return String.format(Locale.US, "%.1f" + getString(R.string.gigabyte), megabyte / 1000.0);
        } else {
            return String.format(Locale.US, "%d" + getString(R.string.megabyte), megabyte);
        }
    }

    /**
     * Only reports the failure; the controls keep their current state.
     */
    private void showCannotGetValue(@NonNull DJIError e) {
        Log.e(TAG, "Getting value failed: " + e);
        showToast(getString(R.string.error_getting_drone_value_failure, e));
    }

    /**
     * After a failed write, reading every key again brings the controls back to the values the
     * drone reports.
     */
    private void onCannotSetValue(@NonNull DJIError e) {
        Log.e(TAG, "Setting value failed: " + e);
        showToast(getString(R.string.error_setting_value_failure, e));
        refreshValues();
    }


    /**
     * A null error means the FlightAssistant write succeeded.
     */
    private void checkSetValueResult(@Nullable DJIError e) {
        if (e != null) {
            onCannotSetValue(e);
        }
    }

    /**
     * Builds the callback used for spinner writes, which carries the description message and
     * reports failures through onCannotSetValue.
     */
    private OperationCallback makeAfterSettingCallback(@NonNull String message) {
        return OperationCallback.make(
                message,
                e -> {
                    onCannotSetValue(e);
                    refreshValues();
                }
        );
    }

    /**
     * Each stored action checks at most one box of its pair; nop leaves both unchecked.
     */
    private void loadSetting() {
        final Setting setting = Setting.load(requireActivity().getApplicationContext());
        this.lowBatteryGoHomeFlag.setChecked(setting.getLowBatteryAction() == Setting.BatteryAction.goHome);
        this.lowBatteryLandingFlag.setChecked(setting.getLowBatteryAction() == Setting.BatteryAction.landing);
        this.seriousLowBatteryGoHomeFlag.setChecked(setting.getSeriousLowBatteryAction() == Setting.BatteryAction.goHome);
        this.seriousLowBatteryLandingFlag.setChecked(setting.getSeriousLowBatteryAction() == Setting.BatteryAction.landing);
    }

    /**
     * Landing takes precedence over goHome if both boxes are checked, and nop is stored when
     * neither is.
     */
    private void saveSetting() {
        final Setting.BatteryAction lowBatteryAction =
                this.lowBatteryLandingFlag.isChecked() ? Setting.BatteryAction.landing
                        : (this.lowBatteryGoHomeFlag.isChecked() ? Setting.BatteryAction.goHome : Setting.BatteryAction.nop);
        final Setting.BatteryAction seriousLowBatteryAction =
                this.seriousLowBatteryLandingFlag.isChecked() ? Setting.BatteryAction.landing
                        : (this.seriousLowBatteryGoHomeFlag.isChecked() ? Setting.BatteryAction.goHome : Setting.BatteryAction.nop);
        Setting.saveBatteryAction(
                requireActivity().getApplicationContext(),
                lowBatteryAction,
                seriousLowBatteryAction
        );
    }

    /**
     * Both serious-battery options are enabled first, then some are disabled again from the
     * low-battery choice. Low go-home disables serious go-home, low landing disables both serious
     * options, and no low action disables none.
     */
    private void updateBatteryOptionUi() {
        for (View item : new View[]{
                this.seriousLowBatteryGoHomeFlag,
                this.seriousLowBatteryLandingFlag
        }) {
            item.setEnabled(true);
        }

        for (View item : (this.lowBatteryGoHomeFlag.isChecked() ? Collections.singletonList(this.seriousLowBatteryGoHomeFlag)
                : (this.lowBatteryLandingFlag.isChecked() ? Arrays.asList(this.seriousLowBatteryGoHomeFlag, this.seriousLowBatteryLandingFlag) : Collections.<View>emptyList()))) {
            item.setEnabled(false);
        }
    }

    /**
     * The enabled state of each notDroneItems view is recorded by index before the recursive call
     * and restored afterwards, so the local battery options keep their own rules.
     */
    private void setDroneItemEnabled(boolean enabled) {
        final List<Boolean> beforeEnabled = new ArrayList<>(this.notDroneItems.size());
        for (int i = 0; i < this.notDroneItems.size(); ++i) {
            beforeEnabled.add(i, this.notDroneItems.get(i).isEnabled());
        }

        setEnabledRecursively(this.root, enabled);

        for (View view : this.notDroneItems) {
            view.setEnabled(true);
        }
        for (int i = 0; i < this.notDroneItems.size(); ++i) {
            this.notDroneItems.get(i).setEnabled(beforeEnabled.get(i));
        }
    }

    /**
     * Each key gets one immediate read and a change listener, and refreshValues then reads every
     * key once more.
     */
    private void startMonitoring() {
        for (Pair<DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
            DjiWrappers.addListener(listener.first, listener.second);
        }

        refreshValues();
    }

    /**
     * Listeners are removed by instance, which is why the same Pair list built in onCreateView is
     * used here.
     */
    private void stopMonitoring() {
        for (Pair<DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.removeListener(listener.second);
        }
    }

    /**
     * Each read delivers its result to the same ValueListener as a change event, so the controls
     * update through the same callbacks.
     */
    private void refreshValues() {
        for (Pair<DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
        }
    }

    /**
     * SD カードフォーマットダイアログ。
     */
    public static class SdCardFormatDialog extends DialogFragment {

        private static SdCardFormatDialog newInstance() {
            return new SdCardFormatDialog();
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The positive button triggers the FORMAT_SD_CARD action with no callback; the
            // negative button does nothing.
            return new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.message_format_sdcard)
                    .setMessage(R.string.message_confirmation)
                    .setPositiveButton(R.string.do_format, (dialog, which) -> DjiWrappers.performAction(DjiKeys.FORMAT_SD_CARD, null))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> Functions.nop())
                    .create();
        }
    }

    /**
     * Tag used for the Log.e calls in showCannotGetValue and onCannotSetValue.
     */
    private static final String TAG = DroneSettingFragment.class.getName();
}
