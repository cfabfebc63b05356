/*
 * Settings screen that shows stored miscellaneous and link settings in check boxes, text fields
 * and spinners, and writes them back as the user edits. onCreateView builds the duration and
 * distance choice lists and finds the position of each default value in them. initUi then binds
 * the widgets, fills them through loadSetting and attaches the change listeners. A check box
 * change, spinner selection or text field focus change calls saveSetting, which writes both groups
 * through Setting.saveMisc and Setting.saveLink. A monitor from Setting.makeMonitor calls
 * loadSetting to refresh the widgets until the view is destroyed, when it is closed and a last
 * save is made.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.Arrays;
import java.util.List;

import jp.solleria.android.hec.BaseFragment;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.hec.Selections;
import jp.solleria.android.util.view.ViewUtils;

/**
 * その他の設定
 */
public class MiscSettingFragment extends BaseFragment {

    /**
     * Raw millisecond values offered by the retry interval, network timeout and monitoring
     * interval spinners, from one second to one minute.
     */
    private static final List<Long> DURATIONS = Arrays.asList(
            1_000L,
            3_000L,
            6_000L,
            10_000L,
            30_000L,
            60_000L
    );
    /**
     * Raw values offered by the accuracy threshold spinner, turned into labelled choices by
     * SelectionUtils.makeDistanceList.
     */
    private static final List<Float> ACCURACY_THRESHOLDS = Arrays.asList(
            1F,
            2F,
            5F,
            10F,
            20F,
            50F,
            100F
    );

    /**
     * Created in initUi with loadSetting as its callback, and closed in onDestroyView.
     */
    private PreferenceMonitor settingMonitor;

    private CheckBox historySaveFlag;

    private EditText deviceNameText;
    private EditText serverDomainText;
    private EditText beaconUploadUrlText;
    private EditText videoUploadUrlText;
    private EditText imageUploadUrlText;
    private EditText tokenText;

    private Spinner retryIntervalSpinner;
    private Spinner networkTimeoutSpinner;
    private Spinner monitoringIntervalSpinner;
    private Spinner accuracyThresholdSpinner;

    /**
     * Choice lists shared by the spinners. A spinner position indexes straight into its list when
     * saving.
     */
    private List<Selections.Wrapper<Long>> durations;
    private List<Selections.Wrapper<Float>> accuracyThresholds;

    /**
     * Positions of the Setting defaults in the choice lists, used whenever a stored value is not
     * among the choices.
     */
    private int defaultRetryIntervalIndex;
    private int defaultNetworkTimeoutIndex;
    private int defaultMonitoringIntervalIndex;
    private int defaultAccuracyThresholdIndex;

    private CheckBox debugFlag;

    /**
     * Container whose widgets stay disabled until the detail switch is turned on.
     */
    private View details;

    /**
     * 新しいインスタンスを作る。
     *
     * @return その他の設定
     */
    @NonNull
    static MiscSettingFragment newInstance() {
        return new MiscSettingFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_misc_setting, container, false);
        this.durations = SelectionUtils.makeDurationList(requireContext(), DURATIONS);
        this.accuracyThresholds = SelectionUtils.makeDistanceList(requireContext(), ACCURACY_THRESHOLDS);
        // The -1 fallback marks a default that is not in the list. A default of 5000 ms, for
        // example, would give -1, since DURATIONS holds only 1000, 3000, 6000, 10000, 30000 and
        // 60000.
        this.defaultRetryIntervalIndex = Selections.positionOfRawValue(Setting.DEFAULT_RETRY_INTERVAL, this.durations, -1);
        this.defaultNetworkTimeoutIndex = Selections.positionOfRawValue(Setting.DEFAULT_NETWORK_TIMEOUT, this.durations, -1);
        this.defaultMonitoringIntervalIndex = Selections.positionOfRawValue(Setting.DEFAULT_MONITORING_INTERVAL, this.durations, -1);
        this.defaultAccuracyThresholdIndex = Selections.positionOfRawValue(Setting.DEFAULT_ACCURACY_THRESHOLD, this.accuracyThresholds, -1);
        // Every default must be selectable, because loadSetting falls back to these positions; a
        // missing one fails at once with an AssertionError.
        if (this.defaultRetryIntervalIndex < 0 || this.defaultNetworkTimeoutIndex < 0 || this.defaultMonitoringIntervalIndex < 0 || this.defaultAccuracyThresholdIndex < 0) {
            throw new AssertionError("There are not default values");
        }

        initUi(view);

        return view;
    }

    private void initUi(@NonNull View view) {
        this.historySaveFlag = view.findViewById(R.id.history_save);
        this.deviceNameText = view.findViewById(R.id.device_name);
        this.serverDomainText = view.findViewById(R.id.server_domain);
        this.beaconUploadUrlText = view.findViewById(R.id.beacon_upload_url);
        this.videoUploadUrlText = view.findViewById(R.id.video_upload_url);
        this.imageUploadUrlText = view.findViewById(R.id.image_upload_url);
        this.tokenText = view.findViewById(R.id.token);
        this.retryIntervalSpinner = view.findViewById(R.id.retry_interval);
        this.networkTimeoutSpinner = view.findViewById(R.id.network_timeout);
        this.monitoringIntervalSpinner = view.findViewById(R.id.monitoring_interval);
        this.accuracyThresholdSpinner = view.findViewById(R.id.accuracy_threshold);
        this.debugFlag = view.findViewById(R.id.debug);
        this.details = view.findViewById(R.id.details);

        // Each spinner gets its own adapter over the shared lists, so its positions match the list
        // indexes that saveSetting reads.
        retryIntervalSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), this.durations));
        networkTimeoutSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), this.durations));
        monitoringIntervalSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), this.durations));
        accuracyThresholdSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), this.accuracyThresholds));

        // The widgets are filled before any change listener is attached, so this first load does
        // not trigger saveSetting.
        loadSetting();
        this.settingMonitor = Setting.makeMonitor(requireActivity().getApplicationContext(), this::loadSetting);

        // A selection in any spinner writes every setting, not only the one that changed.
        for (Spinner spinner : new Spinner[]{retryIntervalSpinner, networkTimeoutSpinner, monitoringIntervalSpinner, accuracyThresholdSpinner}) {
            spinner.setOnItemSelectedListener(SelectionUtils.makeOnItemSelectedListener((position) -> {
                saveSetting();
            }));
        }
        for (CheckBox checkBox : new CheckBox[]{historySaveFlag, debugFlag}) {
            checkBox.setOnCheckedChangeListener((b, checked) -> {
                saveSetting();
            });
        }
        for (EditText editText : new EditText[]{deviceNameText, serverDomainText, beaconUploadUrlText, videoUploadUrlText, imageUploadUrlText, tokenText}) {
            // Text fields save when focus changes, both on gaining and on losing it, rather than
            // on each keystroke.
            editText.setOnFocusChangeListener((v, focused) -> {
                saveSetting();
            });
        }

        final Switch detailSwitch = view.findViewById(R.id.detail);
        detailSwitch.setOnCheckedChangeListener((b, checked) -> {
            ViewUtils.setEnabledRecursively(details, checked);
        });
        // The detail area starts disabled whatever the switch shows, until the switch is toggled.
        ViewUtils.setEnabledRecursively(this.details, false);
    }

    @Override
    public void onDestroyView() {
        // The widget state is written once more after the monitor is closed, because a text field
        // that still has focus has not yet saved its latest text.
        this.settingMonitor.close();
        saveSetting();
        super.onDestroyView();
    }


    private void loadSetting() {
        final Setting setting = Setting.load(requireActivity().getApplicationContext());
        this.historySaveFlag.setChecked(setting.isHistorySave());
        this.deviceNameText.setText(setting.getDeviceName());
        this.serverDomainText.setText(setting.getServerDomain());
        this.beaconUploadUrlText.setText(setting.getBeaconUploadUrl());
        this.videoUploadUrlText.setText(setting.getVideoUploadUrl());
        this.imageUploadUrlText.setText(setting.getImageUploadUrl());
        this.tokenText.setText(setting.getToken());
        // A stored value that is not in the choice list selects the default position instead. For
        // example, a stored retry interval of 5000 ms shows the default retry interval.
        this.retryIntervalSpinner.setSelection(Selections.positionOfRawValue(setting.getRetryInterval(), this.durations, this.defaultRetryIntervalIndex));
        this.networkTimeoutSpinner.setSelection(Selections.positionOfRawValue(setting.getNetworkTimeout(), this.durations, this.defaultNetworkTimeoutIndex));
        this.monitoringIntervalSpinner.setSelection(Selections.positionOfRawValue(setting.getMonitoringInterval(), this.durations, this.defaultMonitoringIntervalIndex));
        this.accuracyThresholdSpinner.setSelection(Selections.positionOfRawValue(setting.getAccuracyThreshold(), this.accuracyThresholds, this.defaultAccuracyThresholdIndex));
        this.debugFlag.setChecked(setting.isDebug());
    }

    private void saveSetting() {
        final Context context = requireActivity().getApplicationContext();
        // Selected positions index the same lists the adapters were built from, so the saved value
        // is the raw Long or Float behind the shown label.
        Setting.saveMisc(
                context,
                historySaveFlag.isChecked(),
                durations.get(retryIntervalSpinner.getSelectedItemPosition()).getValue(),
                durations.get(networkTimeoutSpinner.getSelectedItemPosition()).getValue(),
                durations.get(monitoringIntervalSpinner.getSelectedItemPosition()).getValue(),
                accuracyThresholds.get(accuracyThresholdSpinner.getSelectedItemPosition()).getValue(),
                debugFlag.isChecked()
        );
        // Link text fields are passed on as typed, with no trimming or checks here.
        Setting.saveLink(
                context,
                deviceNameText.getText().toString(),
                serverDomainText.getText().toString(),
                beaconUploadUrlText.getText().toString(),
                videoUploadUrlText.getText().toString(),
                imageUploadUrlText.getText().toString(),
                tokenText.getText().toString()
        );
    }
}
