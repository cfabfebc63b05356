/*
 * Edits the robot's communication settings: beacon interval, video broadcast with its quality and
 * condition, periodic image upload, and the image-button options. onCreateView builds the option
 * lists from fixed value tables and finds the position of each default value, then initUi binds
 * the widgets, loads stored values and attaches listeners that save on each change. Stored values
 * reach the widgets through loadSetting, reading both Setting and VideoQualitySetting. They go
 * back out through saveSetting, which turns a preset quality into its bit rate and frame rate
 * before calling Setting.saveUpload. A PreferenceMonitor, given loadSetting as its callback, lives
 * from initUi until onDestroyView.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import jp.solleria.android.hec.BaseFragment;
import jp.solleria.android.hec.Labels;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.hec.Selections;
import jp.solleria.android.util.view.ViewUtils;

/**
 * 通信設定フラグメント
 */
public class CommunicationSettingFragment extends BaseFragment {

    /**
     * ロボットからのビーコン送信間隔。ミリ秒。
     */
    private static final List<Long> BEACON_UPLOAD_INTERVALS = Arrays.asList(1000L, 3000L, 6000L, 10000L, 30000L, 60000L);
    /**
     * ロボットからの動画放送画質のカスタムビットレート。ビット毎秒。
     */
    private static final List<Integer> UPLOAD_VIDEO_BIT_RATES = Arrays.asList(256 * 1024, 512 * 1024, 1024 * 1024, 2048 * 1024, 4096 * 1024, 8192 * 1024);
    /**
     * ロボットからの動画放送画質のカスタムフレームレート。 [fps]
     */
    private static final List<Integer> UPLOAD_VIDEO_FRAME_RATES = Arrays.asList(1, 2, 3, 5, 6, 10, 15, 30);
    /**
     * ロボットからの定期画像送信間隔。ミリ秒。
     */
    private static final List<Long> PERIODIC_IMAGE_UPLOAD_INTERVALS = Arrays.asList(1000L, 3000L, 6000L, 10000L, 30000L, 60000L, 180000L, 360000L, 600000L);

    /**
     * プリファレンス変更監視
     */
    private PreferenceMonitor settingMonitor;
    /**
     * 通信有効
     */
    private Switch communicationSwitch;
    /**
     * ロボットからのビーコン送信間隔
     */
    private Spinner beaconUploadIntervalSpinner;
    /**
     * 動画放送有効
     */
    private Switch videoUploadSwitch;
    /**
     * ロボットからの動画放送画質
     */
    private Spinner uploadVideoQualitySpinner;
    /**
     * Shows the frame rate of a preset quality; updateUploadVideoQualityUi hides it when the
     * custom quality is selected.
     */
    private TextView uploadVideoQualityLabel;
    /**
     * ロボットからの動画放送画質のカスタムビットレート
     */
    private Spinner uploadVideoCustomBitRateSpinner;
    /**
     * ロボットからの動画放送画質のカスタムフレームレート
     */
    private Spinner uploadVideoCustomFrameRateSpinner;
    /**
     * ロボットからの動画放送条件
     */
    private Spinner videoUploadConditionSpinner;
    /**
     * 定期画像送信有効
     */
    private Switch periodicImageUploadSwitch;
    /**
     * ロボットからの画像送信間隔
     */
    private Spinner periodicImageUploadIntervalSpinner;
    /**
     * ロボットの定期画像送信条件
     */
    private Spinner periodicImageUploadConditionSpinner;
    /**
     * ロボットの画像送信ボタンが押された場合の動画からの画像送信有効
     */
    private CheckBox imageUploadWithShootingFlag;
    /**
     * ロボットの画像送信ボタン有効
     */
    private CheckBox imageUploadButtonFlag;
    /**
     * 通信の詳細
     */
    private ViewGroup communicationDetails;
    /**
     * 動画放送の詳細
     */
    private ViewGroup videoUploadDetails;
    /**
     * 定期画像送信の詳細
     */
    private ViewGroup periodicImageUploadDetails;

    /**
     * ロボットからのビーコン送信間隔の選択肢
     */
    private List<Selections.Wrapper<Long>> beaconUploadIntervals;
    /**
     * ロボットからの動画放送画質の選択肢
     */
    private List<Selections.Wrapper<VideoQuality>> uploadVideoQualities;
    /**
     * ロボットからの動画放送画質のカスタムビットレートの選択肢
     */
    private List<Selections.Wrapper<Integer>> uploadVideoBitRates;
    /**
     * ロボットからの動画放送画質のカスタムフレームレートの選択肢
     */
    private List<Selections.Wrapper<Integer>> uploadVideoFrameRates;
    /**
     * ロボットの動画放送条件の選択肢
     */
    private List<Selections.Wrapper<Setting.UploadCondition>> uploadConditions;
    /**
     * ロボットからの定期画像送信間隔の選択肢
     */
    private List<Selections.Wrapper<Long>> periodicImageUploadIntervals;
    /**
     * ロボットからのビーコン送信間隔のデフォルト値
     */
    private int defaultBeaconUploadIntervalIndex;
    /**
     * ロボットからの動画放送画質のデフォルト値
     */
    private int defaultUploadVideoQualityIndex;
    /**
     * ロボットからの動画放送画質のカスタムビットレートのデフォルト値
     */
    private int defaultUploadVideoCustomBitRateIndex;
    /**
     * ロボットからの動画放送画質のカスタムフレームレートのデフォルト値
     */
    private int defaultUploadVideoCustomFrameRateIndex;
    /**
     * ロボットの動画放送条件のデフォルト値
     */
    private int defaultVideoUploadConditionIndex;
    /**
     * ロボットからの定期画像送信間隔のデフォルト値
     */
    private int defaultPeriodicImageUploadIntervalIndex;
    /**
     * ロボットの定期画像送信条件のデフォルト値
     */
    private int defaultPeriodicImageUploadConditionIndex;

    /**
     * @return インスタンス
     */
    @NonNull
    static CommunicationSettingFragment newInstance() {
        // Takes no arguments; everything the screen shows is read from preferences once the view
        // is created.
        return new CommunicationSettingFragment();
    }

    /**
     * The option lists and default positions are built here, before initUi, because initUi and
     * loadSetting both index into them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_communication_setting, container, false);

        // These list instances are shared with the spinner adapters made in initUi, so a spinner's
        // selected position indexes straight into the matching list in both loadSetting and
        // saveSetting.
        beaconUploadIntervals = SelectionUtils.makeDurationList(requireContext(), BEACON_UPLOAD_INTERVALS);
        uploadVideoQualities = SelectionUtils.makeWrappedList(requireContext(), Arrays.asList(VideoQuality.values()));
        uploadVideoBitRates = SelectionUtils.makeBitRateList(requireContext(), UPLOAD_VIDEO_BIT_RATES);
        uploadVideoFrameRates = SelectionUtils.makeFrameRateList(requireContext(), UPLOAD_VIDEO_FRAME_RATES);
        uploadConditions = SelectionUtils.makeWrappedList(requireContext(), Arrays.asList(Setting.UploadCondition.values()));
        periodicImageUploadIntervals = SelectionUtils.makeDurationList(requireContext(), PERIODIC_IMAGE_UPLOAD_INTERVALS);

        // The default intervals of Setting must appear in BEACON_UPLOAD_INTERVALS and
        // PERIODIC_IMAGE_UPLOAD_INTERVALS, or the check below fails.
        defaultBeaconUploadIntervalIndex = Selections.positionOfRawValue(Setting.DEFAULT_BEACON_UPLOAD_INTERVAL, beaconUploadIntervals, -1);
        // Each default is looked up with -1 as the fallback, so a default value missing from its
        // option list shows up as a negative index for the check below.
        defaultUploadVideoQualityIndex = Selections.positionOfRawValue(VideoQualitySetting.DEFAULT_VIDEO_QUALITY, uploadVideoQualities, -1);
        defaultUploadVideoCustomBitRateIndex = Selections.positionOfRawValue(VideoQualitySetting.DEFAULT_CUSTOM_BIT_RATE, uploadVideoBitRates, -1);
        defaultUploadVideoCustomFrameRateIndex = Selections.positionOfRawValue(VideoQualitySetting.DEFAULT_CUSTOM_FRAME_RATE, uploadVideoFrameRates, -1);
        defaultVideoUploadConditionIndex = Selections.positionOfRawValue(Setting.DEFAULT_VIDEO_UPLOAD_CONDITION, uploadConditions, -1);
        defaultPeriodicImageUploadIntervalIndex = Selections.positionOfRawValue(Setting.DEFAULT_PERIODIC_IMAGE_UPLOAD_INTERVAL, periodicImageUploadIntervals, -1);
        // The periodic image condition reuses uploadConditions, the same list as the video
        // condition, so both defaults must be members of Setting.UploadCondition.
        defaultPeriodicImageUploadConditionIndex = Selections.positionOfRawValue(Setting.DEFAULT_PERIODIC_IMAGE_UPLOAD_CONDITION, uploadConditions, -1);
        if (defaultBeaconUploadIntervalIndex < 0
                || defaultUploadVideoQualityIndex < 0
                || defaultUploadVideoCustomBitRateIndex < 0
                || defaultUploadVideoCustomFrameRateIndex < 0
                || defaultVideoUploadConditionIndex < 0
                || defaultPeriodicImageUploadIntervalIndex < 0
                || defaultPeriodicImageUploadConditionIndex < 0) {
            // Stopping here keeps later lookups from falling back to -1 and passing that to
            // setSelection as a position.
            throw new AssertionError("There are not default values");
        }

        // Must follow the default lookups, since loadSetting, called from initUi, uses the default
        // indexes as fallbacks.
        initUi(view);
        return view;
    }

    /**
     * UI を初期化する。
     */
    private void initUi(@NonNull View view) {
        // The switches for video and periodic image upload are found under the ids
        // video_upload_label and periodic_image_upload_label.
        communicationSwitch = view.findViewById(R.id.communication);
        beaconUploadIntervalSpinner = view.findViewById(R.id.beacon_upload_interval);
        videoUploadSwitch = view.findViewById(R.id.video_upload_label);
        uploadVideoQualitySpinner = view.findViewById(R.id.upload_video_quality);
        uploadVideoQualityLabel = view.findViewById(R.id.upload_video_quality_label);
        uploadVideoCustomBitRateSpinner = view.findViewById(R.id.upload_video_custom_bit_rate);
        uploadVideoCustomFrameRateSpinner = view.findViewById(R.id.upload_video_custom_frame_rate);
        videoUploadConditionSpinner = view.findViewById(R.id.video_upload_condition);
        periodicImageUploadSwitch = view.findViewById(R.id.periodic_image_upload_label);
        periodicImageUploadIntervalSpinner = view.findViewById(R.id.periodic_image_upload_interval);
        periodicImageUploadConditionSpinner = view.findViewById(R.id.periodic_image_upload_condition);
        imageUploadWithShootingFlag = view.findViewById(R.id.image_upload_with_shooting);
        imageUploadButtonFlag = view.findViewById(R.id.image_upload_button);

        communicationDetails = view.findViewById(R.id.communication_details);
        videoUploadDetails = view.findViewById(R.id.video_upload_details);
        periodicImageUploadDetails = view.findViewById(R.id.periodic_image_upload_details);

        // Adapters are set before loadSetting so that the positions it selects refer to these
        // option lists; the two condition spinners share the same list through separate adapters.
        beaconUploadIntervalSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), beaconUploadIntervals));
        uploadVideoQualitySpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), uploadVideoQualities));
        uploadVideoCustomBitRateSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), uploadVideoBitRates));
        uploadVideoCustomFrameRateSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), uploadVideoFrameRates));
        videoUploadConditionSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), uploadConditions));
        periodicImageUploadIntervalSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), periodicImageUploadIntervals));
        periodicImageUploadConditionSpinner.setAdapter(Selections.makeSpinnerAdapter(requireContext(), uploadConditions));

        // Runs before any listener is attached, so the setChecked calls made during this first
        // load do not reach saveSetting or applyDetailSetting.
        loadSetting();

        // Uses the application context; the monitor must be closed, which onDestroyView does
        // before the final save.
        settingMonitor = Setting.makeMonitor(requireActivity().getApplicationContext(), this::loadSetting);

        // A switch change first re-applies the enabled state of the detail groups and then saves
        // every setting, not just the switch's own value.
        for (Switch s : new Switch[] {communicationSwitch, videoUploadSwitch, periodicImageUploadSwitch}) {
            s.setOnCheckedChangeListener((b, f) -> {
                applyDetailSetting();
                saveSetting();
            });
        }
        // The quality spinner is left out of this loop because it gets its own listener below that
        // also refreshes the quality UI.
        for (Spinner s : new Spinner[] {beaconUploadIntervalSpinner, uploadVideoCustomBitRateSpinner, uploadVideoCustomFrameRateSpinner,
                videoUploadConditionSpinner, periodicImageUploadIntervalSpinner, periodicImageUploadConditionSpinner}) {
            s.setOnItemSelectedListener(SelectionUtils.makeOnItemSelectedListener(i -> saveSetting()));
        }
        // updateUploadVideoQualityUi is called only from this listener, so the preset label and
        // the custom spinners change visibility only when a selection event arrives here.
        uploadVideoQualitySpinner.setOnItemSelectedListener(SelectionUtils.makeOnItemSelectedListener(i -> {
            updateUploadVideoQualityUi();
            saveSetting();
        }));
        for (CheckBox c : new CheckBox[] {imageUploadWithShootingFlag, imageUploadButtonFlag}) {
            c.setOnCheckedChangeListener((b, f) -> saveSetting());
        }
        // Both help buttons open the same notice dialog.
        view.findViewById(R.id.help_video).setOnClickListener((v) -> showDialog(NoticeDialog.newInstance()));
        view.findViewById(R.id.help_image).setOnClickListener((v) -> showDialog(NoticeDialog.newInstance()));

        // Needed once by hand, because the switches were set by loadSetting before their listeners
        // existed.
        applyDetailSetting();
    }

    /**
     * 動画放送画質の UI を更新する。
     */
    private void updateUploadVideoQualityUi() {
        // The selected position indexes uploadVideoQualities directly, which is the list the
        // quality spinner's adapter was built from.
        final VideoQuality videoQuality = uploadVideoQualities.get(uploadVideoQualitySpinner.getSelectedItemPosition()).getValue();
        final int labelVisibility, customVisibility;
        // For custom, the two custom spinners are shown and the label is hidden. For a preset, the
        // label shows that preset's frame rate and the custom spinners are hidden; for example,
        // middle shows a 15 fps label. The preset's bit rate already appears as the spinner item's
        // label through getLabel.
        switch (videoQuality) {
            case custom:
                labelVisibility = View.GONE;
                customVisibility = View.VISIBLE;
                break;
            default:
                uploadVideoQualityLabel.setText(Labels.getFrameRateLabel(requireContext(), videoQuality.frameRate));
                labelVisibility = View.VISIBLE;
                customVisibility = View.GONE;
                break;
        }
        uploadVideoQualityLabel.setVisibility(labelVisibility);
        uploadVideoCustomBitRateSpinner.setVisibility(customVisibility);
        uploadVideoCustomFrameRateSpinner.setVisibility(customVisibility);
    }

    /**
     * 有効・無効を詳細設定に適用する。
     */
    private void applyDetailSetting() {
        // The groups nest: the video and periodic groups are enabled only when communication is on
        // and their own switch is on. For example, communication off with video on disables all
        // three groups.
        final boolean active = communicationSwitch.isChecked();
        final boolean videoUploadActive = active && videoUploadSwitch.isChecked();
        final boolean periodicImageUploadActive = active && periodicImageUploadSwitch.isChecked();
        ViewUtils.setEnabledRecursively(communicationDetails, active);
        ViewUtils.setEnabledRecursively(videoUploadDetails, videoUploadActive);
        ViewUtils.setEnabledRecursively(periodicImageUploadDetails, periodicImageUploadActive);
    }

    @Override
    public void onDestroyView() {
        // Closes the monitor created in initUi, then saves the widgets' last values before the
        // base class releases the view.
        settingMonitor.close();
        saveSetting();
        super.onDestroyView();
    }

    /**
     * 設定を読み込む。
     */
    private void loadSetting() {
        // Every spinner falls back to its default index when the stored value is not in its list.
        // For example, a stored beacon interval of 2000 ms is not in BEACON_UPLOAD_INTERVALS, so
        // the default position is selected.
        final Setting setting = Setting.load(requireActivity().getApplicationContext());
        communicationSwitch.setChecked(setting.isCommunication());
        beaconUploadIntervalSpinner.setSelection(Selections.positionOfRawValue(
                setting.getBeaconUploadInterval(), beaconUploadIntervals, defaultBeaconUploadIntervalIndex));

        videoUploadSwitch.setChecked(setting.isVideoUpload());
        videoUploadConditionSpinner.setSelection(Selections.positionOfRawValue(
                setting.getVideoUploadCondition(), uploadConditions, defaultVideoUploadConditionIndex));

        periodicImageUploadSwitch.setChecked(setting.isPeriodicImageUpload());
        periodicImageUploadIntervalSpinner.setSelection(Selections.positionOfRawValue(
                setting.getPeriodicImageUploadInterval(), periodicImageUploadIntervals, defaultPeriodicImageUploadIntervalIndex));
        periodicImageUploadConditionSpinner.setSelection(Selections.positionOfRawValue(
                setting.getPeriodicImageUploadCondition(), uploadConditions, defaultPeriodicImageUploadConditionIndex));

        imageUploadWithShootingFlag.setChecked(setting.isImageUploadWithShooting());
        imageUploadButtonFlag.setChecked(setting.isImageUploadButton());

        // The quality choice and the custom rates live in separate preferences from Setting, so
        // they are loaded by their own method.
        loadUploadVideoQualitySetting();
    }

    /**
     * 動画放送画質の設定を読み込む。
     */
    private void loadUploadVideoQualitySetting() {
        // Uses the same fallback rule as loadSetting: a stored rate outside UPLOAD_VIDEO_BIT_RATES
        // or UPLOAD_VIDEO_FRAME_RATES selects the default position.
        final VideoQualitySetting setting = VideoQualitySetting.load(requireContext());
        uploadVideoQualitySpinner.setSelection(Selections.positionOfRawValue(
                setting.videoQuality, uploadVideoQualities, defaultUploadVideoQualityIndex));
        uploadVideoCustomBitRateSpinner.setSelection(Selections.positionOfRawValue(
                setting.customBitRate, uploadVideoBitRates, defaultUploadVideoCustomBitRateIndex));
        uploadVideoCustomFrameRateSpinner.setSelection(Selections.positionOfRawValue(
                setting.customFrameRate, uploadVideoFrameRates, defaultUploadVideoCustomFrameRateIndex));
    }

    /**
     * 設定を保存する。
     */
    private void saveSetting() {
        // The application context is used for Setting, while VideoQualitySetting below is saved
        // with requireContext().
        final Context context = requireActivity().getApplicationContext();

        // The custom rates are read even when a preset is selected, so the custom values are still
        // stored and come back when custom is chosen again.
        final VideoQuality videoQuality = uploadVideoQualities.get(uploadVideoQualitySpinner.getSelectedItemPosition()).getValue();
        final int videoCustomBitRate = uploadVideoBitRates.get(uploadVideoCustomBitRateSpinner.getSelectedItemPosition()).getValue();
        final int videoCustomFrameRate = uploadVideoFrameRates.get(uploadVideoCustomFrameRateSpinner.getSelectedItemPosition()).getValue();

        final int realVideoBitRate, realVideoFrameRate;
        // Picks the rates actually used. Example: low gives 512 * 1024 = 524288 bps at 10 fps,
        // while custom with 2048 * 1024 and 5 selected gives 2097152 bps at 5 fps. This keeps
        // custom's own 0/0 values from ever being saved.
        switch (videoQuality) {
            case custom:
                realVideoBitRate = videoCustomBitRate;
                realVideoFrameRate = videoCustomFrameRate;
                break;
            default:
                realVideoBitRate = videoQuality.bitRate;
                realVideoFrameRate = videoQuality.frameRate;
        }

        // Setting receives only the resolved rates, not which quality was chosen; the arguments
        // are positional, so their order must match saveUpload's parameters.
        Setting.saveUpload(context,
                communicationSwitch.isChecked(),
                beaconUploadIntervals.get(beaconUploadIntervalSpinner.getSelectedItemPosition()).getValue(),
                videoUploadSwitch.isChecked(),
                realVideoBitRate,
                realVideoFrameRate,
                uploadConditions.get(videoUploadConditionSpinner.getSelectedItemPosition()).getValue(),
                periodicImageUploadSwitch.isChecked(),
                periodicImageUploadIntervals.get(periodicImageUploadIntervalSpinner.getSelectedItemPosition()).getValue(),
                uploadConditions.get(periodicImageUploadConditionSpinner.getSelectedItemPosition()).getValue(),
                imageUploadWithShootingFlag.isChecked(),
                imageUploadButtonFlag.isChecked());

        // Keeps the quality choice and the custom rates so that loadUploadVideoQualitySetting can
        // restore the spinners, which the resolved rates alone could not do.
        VideoQualitySetting.save(requireContext(), videoQuality, videoCustomBitRate, videoCustomFrameRate);
    }

    /**
     * 動画放送画質。
     */
    private enum VideoQuality implements Setting.Labeled {
        /**
         * たいへん低画質
         */
        extremeLow(256 * 1024, 6),
        /**
         * 低画質
         */
        low(512 * 1024, 10),
        /**
         * 中画質
         */
        middle(1024 * 1024, 15),
        /**
         * 高画質
         */
        high(2048 * 1024, 30),
        /**
         * カスタム画質
         */
        custom(0, 0);
        /**
         * ビットレート (bps)
         */
        private final int bitRate;
        /**
         * フレームレート (fps)
         */
        private final int frameRate;

        /**
         * Holds the fixed bit rate in bps and frame rate in fps of each preset; custom carries 0
         * for both, and saveSetting replaces those with the spinner values.
         */
        VideoQuality(final int bitRate, final int frameRate) {
            this.bitRate = bitRate;
            this.frameRate = frameRate;
        }

        /**
         * Spinner label: custom shows its string resource, while a preset shows its bit rate, for
         * example high is labeled from 2048 * 1024 bps.
         */
        @NonNull
        @Override
        public String getLabel(@NonNull Context context) {
            return this == VideoQuality.custom ? context.getString(R.string.custom) : Labels.getBitRateLabel(context, bitRate);
        }
    }

    /**
     * 動画放送画質設定。
     */
    private static class VideoQualitySetting {

        /**
         * デフォルトのカスタムビットレート
         */
        static final int DEFAULT_CUSTOM_BIT_RATE = 512 * 1024;
        /**
         * デフォルトのカスタムフレームレート
         */
        static final int DEFAULT_CUSTOM_FRAME_RATE = 10;
        /**
         * 画質プリファレンスキー
         */
        private static final String KEY_VIDEO_QUALITY = VideoQualitySetting.class.getName() + ".VIDEO_QUALITY";
        /**
         * ビットレートプリファレンスキー
         */
        private static final String KEY_CUSTOM_BIT_RATE = VideoQualitySetting.class.getName() + ".CUSTOM_BIT_RATE";
        /**
         * フレームレートプリファレンスキー
         */
        private static final String KEY_CUSTOM_FRAME_RATE = VideoQualitySetting.class.getName() + ".CUSTOM_FRAME_RATE";
        /**
         * デフォルトの画質
         */
        static final VideoQuality DEFAULT_VIDEO_QUALITY = VideoQuality.low;

        /**
         * 画質
         */
        private final VideoQuality videoQuality;
        /**
         * カスタムビットレート (bps)
         */
        private final int customBitRate;
        /**
         * カスタムフレームレート (fps)
         */
        private final int customFrameRate;

        /**
         * @param videoQuality     画質
         * @param customBitRate    カスタムビットレート
         * @param customFrameRate  カスタムフレームレート
         */
        private VideoQualitySetting(@NonNull VideoQuality videoQuality, int customBitRate, int customFrameRate) {
            // Called only from load, which fills every field from preferences or from the
            // defaults.
            this.videoQuality = videoQuality;
            this.customBitRate = customBitRate;
            this.customFrameRate = customFrameRate;
        }

        /**
         * 設定を読み込む。
         */
        @NonNull
        static VideoQualitySetting load(@NonNull Context context) {
            // Missing keys fall back to low, 512 * 1024 bps and 10 fps. VideoQuality.valueOf
            // throws IllegalArgumentException if the stored string is not a constant name, so
            // renaming a constant affects stored values. The keys are prefixed with this class's
            // name.
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return new VideoQualitySetting(VideoQuality.valueOf(preferences.getString(KEY_VIDEO_QUALITY, DEFAULT_VIDEO_QUALITY.name())),
                    preferences.getInt(KEY_CUSTOM_BIT_RATE, DEFAULT_CUSTOM_BIT_RATE), preferences.getInt(KEY_CUSTOM_FRAME_RATE, DEFAULT_CUSTOM_FRAME_RATE));
        }

        /**
         * 設定を保存する。
         */
        static void save(@NonNull Context context, @NonNull VideoQuality videoQuality, int customBitRate, int customFrameRate) {
            // All three keys are written in one editor; apply stores them asynchronously, without
            // a result.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_VIDEO_QUALITY, videoQuality.name())
                    .putInt(KEY_CUSTOM_BIT_RATE, customBitRate)
                    .putInt(KEY_CUSTOM_FRAME_RATE, customFrameRate)
                    .apply();
        }
    }

    /**
     * 動画と画像の送信についての注意ダイアログ。
     */
    public static class NoticeDialog extends DialogFragment {

        /**
         * Has no arguments; the same dialog is shown for both the video and image help buttons.
         */
        private static NoticeDialog newInstance() {
            return new NoticeDialog();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            // The dialog content is entirely the inflated notice layout.
            return inflater.inflate(R.layout.dialog_video_and_image_notice, container, false);
        }
    }
}
