/*
 * Runs the flight screen. On creation it loads settings and builds the UI refresher, the live
 * video/image processor and the beacon uploader, then subscribes to drone telemetry keys and to
 * the pilot's location. Each telemetry callback updates the shared State, may write to the flight
 * history, and pushes drone, home or pilot positions to the beacon uploader. Results from video,
 * image and beacon uploads feed back into State and the UI, and handler-posted delays retry RTMP
 * sending or revert short-lived states. Settings changes go through applySetting, which also
 * re-checks battery thresholds to start automatic landing or return home.
 */
package jp.solleria.android.hec.drone.dji;

import android.app.Application;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupMenu;

import dji.common.camera.SettingsDefinitions;
import dji.common.gimbal.Attitude;
import dji.common.model.LocationCoordinate2D;
import dji.common.remotecontroller.CustomButtonTags;
import dji.common.remotecontroller.HardwareState;
import dji.keysdk.DJIKey;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.hec.HttpStatusException;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.hec.drone.dji.video.RtmpException;
import jp.solleria.android.logger.simple.Log;
import jp.solleria.android.logger.util.LogFiles;

/**
 * 飛行画面
 */
public class FlightActivity extends BaseActivity {

    private static final String TAG = FlightActivity.class.getName();

    /**
     * 不安定な状態を回復するまでの時間 (ミリ秒)
     */
    private static final long RESET_UNSTABLE_TIME = 30_000L;
    /**
     * 動画送信の時間を更新する頻度 (ミリ秒)
     */
    private static final long TIME_UPDATE_INTERVAL = 200L;

    /**
     * Shared model of drone, home, pilot, battery, button and upload states. SDK callbacks write
     * it, and the beacon uploads and delayed runnables read it.
     */
    private State state;

    /**
     * Owns the view updates. It is built after initUi because the click handlers wired there only
     * reach it when a view is tapped.
     */
    private UiRefresher ui;

    /**
     * Created in onCreate and closed in onDestroy. Its callback reloads Setting from storage and
     * passes it through applySetting.
     */
    private PreferenceMonitor settingMonitor;
    /**
     * Volatile, so a Setting swapped in by applySetting is seen by code on other threads.
     * applySetting reads the previous value before replacing it, so it must hold a Setting from
     * onCreate onward.
     */
    private volatile Setting lastSetting;

    private HistoryWriter historyWriter;

    /**
     * The Application, cast after the instanceof check in onCreate. It reports readiness and hands
     * out a Looper for each Controller.Usage.
     */
    private Controller controller;
    private Handler handler;
    /**
     * Refreshes the video send-time display on its own thread and is cancelled in onDestroy.
     */
    private Timer timeUpdater;

    /**
     * Built once in initListeners. The same pairs are used to fetch initial values, register
     * listeners and unregister them, so one new entry here covers all three steps.
     */
    private List<Pair<? extends DJIKey, ValueListener>> listeners;

    private LiveProcessor liveProcessor;

    private BeaconUploader beaconUploader;

    /**
     * Set by captureAndUploadImage and cleared by the next image upload result or error. Any
     * result that arrives while it is true is reported to the user as the manual one.
     */
    private boolean manualImageUploading;

    /**
     * Order matters here. lastSetting must exist before applySetting compares against it and
     * before appInitRequired reads isDebug. The listener list must be built before
     * startDroneMonitoring walks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.lastSetting = Setting.load(getApplicationContext());
        this.state = new State();
        this.initUi();
        this.ui = new UiRefresher(this);
        this.initListeners();
        // Any later preference change is reloaded and routed through applySetting, the same path
        // used at startup.
        this.settingMonitor = Setting.makeMonitor(this.getApplicationContext(), () -> this.applySetting(Setting.load(this.getApplicationContext())));
        this.historyWriter = new HistoryWriter();

        // 内部の初期化。
        Application application = this.getApplication();
        // The Controller interface supplies the loopers and readiness used below. Without it the
        // screen cannot work, so it closes immediately.
        if (!(application instanceof Controller)) {
            Log.e(TAG, "Application is not " + Controller.class.getName());
            this.showToast(R.string.error_implementation_failure);
            this.finish();
            return;
        }
        this.controller = (Controller) application;

        this.handler = new Handler();

        // Video errors, upload delays and image results each come back through their own callback.
        // Image uploads run on a separate looper taken from the controller.
        this.liveProcessor = new LiveProcessor(
                this,
                this.findViewById(R.id.live),
                this::onVideoPlayError,
                this::onVideoUploadTrouble,
                this::onVideoUploadError,
                this.controller.getLooper(Controller.Usage.imageUpload),
                this::onImageUpload,
                this::onImageUploadError
        );
        // Beacon sends run on their own looper. Their results arrive in onBeaconUpload, and
        // exceptions arrive in onBeaconUploadError.
        this.beaconUploader = new BeaconUploader(
                this.controller.getLooper(Controller.Usage.beaconUpload),
                this::onBeaconUpload,
                this::onBeaconUploadError
        );

        // Returns false when the controller is ready, or when debug mode lets the screen continue
        // after a toast.
        if (this.appInitRequired()) {
            // アプリの設定が必要なので戻る。
            Log.e(TAG, "Application initialization is required");
            this.finish();
            return;
        }

        // メイン動作を実行。
        {
            // 設定を適用。
            this.applySetting(this.lastSetting);

            // ドローン状態を監視。
            this.startDroneMonitoring();

            // パイロット位置を監視。
            this.startPilotMonitoring();

            // 送信時間の表示を更新。
            this.timeUpdater = new Timer();
            // Fires immediately, then every TIME_UPDATE_INTERVAL ms, on the Timer's own thread.
            this.timeUpdater.schedule(new TimerTask() {
                @Override
                public void run() {
                    // View changes must run on the main thread, so the uptime is forwarded through
                    // runOnUiThread.
                    runOnUiThread(() -> ui.showVideoUploadTime(liveProcessor.getSenderUptime()));
                }
            }, 0L, TIME_UPDATE_INTERVAL);

            // 動画再生と送信を開始。
            this.liveProcessor.startProcessIfNeeded();
        }
    }

    // ビーコン送信

    private void onBeaconUploadStart() {
        // Called when beacon sending is switched on. Sending the drone, pilot and home snapshots
        // at once means the receiver has a full picture before the next telemetry change.
        this.ui.showBeaconUpload(State.UploadState.uploading);
        Log.v(TAG, "Beacon upload started");
        // 起動したのですぐに送信。
        this.beaconUploader.upload(this.state.getDrone());
        this.beaconUploader.upload(this.state.getPilot());
        this.beaconUploader.upload(this.state.getHome());
    }

    private void onBeaconUploadStop() {
        this.ui.showBeaconUpload(State.UploadState.dead);
        Log.v(TAG, "Beacon upload stopped");
    }

    /**
     * Any status from 200 to 299 counts as success. For example, 204 is a success, while 199 and
     * 300 are wrapped in HttpStatusException and handled as errors.
     */
    private void onBeaconUpload(final int resultCode) {
        if (200 <= resultCode && resultCode < 300) {
            // 成功。
            this.ui.showBeaconUpload(State.UploadState.uploading);
            Log.v(TAG, "Uploading beacon resulted in " + resultCode);
        } else {
            // 失敗。
            this.onBeaconUploadError(new HttpStatusException(resultCode));
        }
    }

    /**
     * Shows a toast on every failure, so repeated failures produce repeated toasts.
     */
    private void onBeaconUploadError(@NonNull final Exception exception) {
        this.ui.showBeaconUpload(State.UploadState.failure);
        Log.e(TAG, "Beacon upload failed", exception);
        this.showToast(this.getString(R.string.error_beacon_upload_failure, exception));
    }

    // 動画再生

    private void onVideoPlayError(@NonNull final Exception exception) {
        Log.e(TAG, "Live play failed", exception);
        this.showToast(this.getString(R.string.error_play_live_failure, exception));
    }

    // 動画送信

    private void onVideoUploadStart() {
        this.state.setVideoUploadState(State.UploadState.uploading);
        this.ui.showVideoUpload(State.UploadState.uploading);
        Log.v(TAG, "Video upload started");
    }

    private void onVideoUploadStop() {
        this.state.setVideoUploadState(State.UploadState.dead);
        this.ui.showVideoUpload(State.UploadState.dead);
        Log.v(TAG, "Video upload stopped");
    }

    /**
     * removeCallbacks runs before postDelayed, so each new delay report restarts the countdown.
     * For example, reports at 0 s and 10 s put the indicator back to uploading at 40 s, not at 30
     * s.
     */
    private void onVideoUploadTrouble() {
        Log.i(TAG, "Sending video is delayed");
        this.state.setVideoUploadState(State.UploadState.unstable);
        this.ui.showVideoUpload(State.UploadState.unstable);
        this.handler.removeCallbacks(this.setVideoUploadStable);
        this.handler.postDelayed(this.setVideoUploadStable, RESET_UNSTABLE_TIME);

        // ユーザへの通知。
        this.showToast(R.string.error_upload_performance_trouble);
    }

    /**
     * Splits RTMP send errors, which stop and later restart only the upload, from other processing
     * errors, which stop the upload and re-apply the whole processor setting.
     */
    private void onVideoUploadError(@NonNull final Exception exception) {
        if (exception instanceof RtmpException) {
            // RTMP 送信処理のエラー。
            this.state.setVideoUploadState(State.UploadState.failure);
            this.ui.showVideoUpload(State.UploadState.failure);
            Log.e(TAG, "Video upload failed", exception);
            this.showToast(this.getString(R.string.error_video_upload_failure, exception));

            // 再び RTMP 送信を試す。
            this.handler.post(() -> {
                // 送信停止。
                this.liveProcessor.stopVideoUpload();

                // 少し待って、再び送信開始。
                this.handler.postDelayed(
                        () -> {
                            // The restart happens only if the state is still failure when the
                            // delay ends. A stop (dead) or a restart in the meantime cancels this
                            // retry.
                            if (this.state.getVideoUploadState() == State.UploadState.failure) {
                                // Re-applies the current setting before starting, so a change made
                                // during the wait is used for the retry.
                                Helper.applyAndStartVideoUploadIfNeeded(this.liveProcessor, this.lastSetting);
                                this.onVideoUploadStart();
                            }
                        },
                        this.lastSetting.getRetryInterval()
                );
            });
        } else {
            // その他の処理のエラー。
            Log.e(TAG, "Live processing failed", exception);
            this.showToast(this.getString(R.string.error_live_process_failure, exception));

            // いったん止めてから設定を適用し直す。
            this.handler.post(() -> {
                // Stopping first lets applyLiveProcessorSetting rebuild the upload from the
                // current setting, not from the state that failed.
                this.liveProcessor.stopVideoUpload();
                this.applyLiveProcessorSetting();
            });
        }
    }

    // 定期的な画像送信

    private void onPeriodicImageUploadStart() {
        state.setPeriodicImageUploadState(State.UploadState.uploading);
        this.ui.showPeriodicImageUpload(State.UploadState.uploading);
        Log.v(TAG, "Periodic image upload started");
    }

    private void onPeriodicImageUploadStop() {
        state.setPeriodicImageUploadState(State.UploadState.dead);
        this.ui.showPeriodicImageUpload(State.UploadState.dead);
        Log.v(TAG, "Periodic image upload stopped");
    }

    private void onImageUpload(final Integer resultCode) {
        // As for beacons, any 2xx status counts as success. Other codes are reported through the
        // same path as exceptions.
        if (resultCode < 200 || 300 <= resultCode) {
            this.onImageUploadError(new HttpStatusException(resultCode));
            return;
        }
        // A manual capture result is announced with a toast. Periodic results are only logged.
        if (this.manualImageUploading) {
            this.manualImageUploading = false;
            Log.v(TAG, "Uploading manual captured image resulted in " + resultCode);
            this.showToast(R.string.message_image_uploaded);
        } else {
            Log.v(TAG, "Uploading periodic captured image resulted in " + resultCode);
        }

        // A stopped periodic upload keeps its dead indicator, so a manual upload's success cannot
        // mark it as uploading.
        if (this.state.getPeriodicImageUploadState() != State.UploadState.dead) {
            this.state.setPeriodicImageUploadState(State.UploadState.uploading);
            this.ui.showPeriodicImageUpload(State.UploadState.uploading);
        }
    }

    /**
     * Mirrors onImageUpload. A manual failure is shown to the user, and a periodic failure is only
     * logged.
     */
    private void onImageUploadError(@NonNull final Exception exception) {
        if (this.manualImageUploading) {
            this.manualImageUploading = false;
            Log.e(TAG, "Uploading manual captured image failed", exception);
            this.showToast(this.getString(R.string.error_image_upload_failure, exception));
        } else {
            Log.e(TAG, "Uploading periodic captured image failed", exception);
        }

        // The failure mark reverts to uploading after RESET_UNSTABLE_TIME through
        // setPeriodicImageUploadStable. Each new failure restarts that wait.
        if (this.state.getPeriodicImageUploadState() != State.UploadState.dead) {
            this.state.setPeriodicImageUploadState(State.UploadState.failure);
            this.handler.removeCallbacks(this.setPeriodicImageUploadStable);
            this.handler.postDelayed(this.setPeriodicImageUploadStable, RESET_UNSTABLE_TIME);
            this.ui.showPeriodicImageUpload(State.UploadState.failure);
        }
    }

    /**
     * The new setting is stored before the apply steps because each of them reads lastSetting. A
     * battery flag is cleared only when its action changes, so the new action can fire even if the
     * battery is already low. For example, with a low threshold of 20 and a battery at 15,
     * switching the low action to landing clears the flag. The check below then sees a fresh low
     * state and lands.
     */
    private void applySetting(@NonNull final Setting setting) {
        Setting old = this.lastSetting;
        this.lastSetting = setting;

        this.applyLiveProcessorSetting();
        this.applyBeaconUploaderSetting();
        this.applyUiSetting();
        this.applyHistorySetting();

        if (old.getLowBatteryAction() != setting.getLowBatteryAction()) {
            // 低残量状態の判定を始めからやり直す。
            this.state.setLowBattery(false);
        }
        if (old.getSeriousLowBatteryAction() != setting.getSeriousLowBatteryAction()) {
            // 極低残量状態の判定を始めからやり直す。
            this.state.setSeriousLowBattery(false);
        }
        // 現在の残量に対して状態を再チェック。
        this.checkAndExecuteBatteryAction();
    }

    /**
     * After Helper.apply sets up the processor from setting and state, the current recording flag
     * is fetched once. This way a withShooting condition takes effect now, not only on the next
     * camera change.
     */
    private void applyLiveProcessorSetting() {
        Helper.apply(
                this.liveProcessor,
                this.lastSetting,
                this.state,
                this::onVideoUploadStart,
                this::onVideoUploadStop,
                this::onPeriodicImageUploadStart,
                this::onPeriodicImageUploadStop,
                this::onImageUploadError
        );
        // カメラの状態が変更されるのを待たずに、現在の録画状態を送信状態へ反映。
        DjiWrappers.getValue(
                DjiKeys.IS_RECORDING,
                ValueListener.make(Boolean.class, "Getting whether camera is recording video", this::onGetCameraIsRecording)
        );
    }

    /**
     * Helper.apply decides from the setting whether to call the start or the stop callback.
     */
    private void applyBeaconUploaderSetting() {
        Helper.apply(this.beaconUploader, this.lastSetting, this::onBeaconUploadStart, this::onBeaconUploadStop, this::onBeaconUploadError);
    }

    /**
     * Returns true only when the controller is not ready and debug mode is off.
     */
    private boolean appInitRequired() {
        if (this.controller.isReady()) {
            return false;
        }
        // 初期化されていない。
        if (this.lastSetting.isDebug()) {
            // デバッグ中なので通知だけして続行する。
            this.showToast(R.string.error_initialization_requirement);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops the display timer and the setting monitor first, then the telemetry listeners, pilot
     * location and history writer. Next it drops every pending handler runnable, including delayed
     * retries and state resets, and only then releases the processors.
     */
    @Override
    protected void onDestroy() {
        // メイン動作を停止。
        if (this.timeUpdater != null) {
            this.timeUpdater.cancel();
        }
        this.settingMonitor.close();
        // ドローン状態監視を停止。
        this.stopDroneMonitoring();
        // パイロット位置監視を停止。
        this.stopPilotMonitoring();
        // フライトログの記録を停止。
        this.stopSavingHistory();
        // タイマー全停止。
        this.handler.removeCallbacksAndMessages(null);
        // 動画などの処理を停止。
        this.liveProcessor.release();
        this.beaconUploader.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key opens a confirmation dialog instead of closing the screen directly.
        this.showDialog(CloseFlightDialog.newInstance());
    }

    private void initUi() {
        // ナビゲーションを隠す。
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
            // ナビゲーションがユーザによって見えたということなので、また後で隠す。
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                // The navigation bar was shown again, for example by a user swipe, so it is hidden
                // once more.
                hideNavigationBar();
            }
        });
        hideNavigationBar();

        // アイコンを押したら戻る。
        this.findViewById(R.id.icon).setOnClickListener(v -> this.onBackPressed());

        // 外部センサー。
        this.findViewById(R.id.vision).setOnClickListener(v -> this.showDialog(VisionDialog.newInstance()));

        // ドローンバッテリー。
        this.findViewById(R.id.drone_battery).setOnClickListener(v -> ui.toggleBatteryDetail());

        // 設定メニュー。
        this.findViewById(R.id.setting).setOnClickListener(this::showSettingMenu);

        // ISO。
        this.findViewById(R.id.iso).setOnClickListener(v -> showDialog(SelectIsoDialog.newInstance()));

        // シャッタースピード。
        this.findViewById(R.id.shutter_speed).setOnClickListener(v -> showDialog(SelectShutterSpeedDialog.newInstance()));

        // 絞り値。
        this.findViewById(R.id.aperture).setOnClickListener(v -> showDialog(SelectApertureDialog.newInstance()));

        // 露出補正。
        this.findViewById(R.id.exposure_compensation).setOnClickListener(v -> showDialog(SelectExposureCompensationDialog.newInstance()));

        // ホワイトバランス。
        this.findViewById(R.id.white_balance).setOnClickListener(v -> showDialog(SelectWhiteBalanceDialog.newInstance()));

        // 送信先サイトへのリンク。
        this.findViewById(R.id.cloud).setOnClickListener(v -> this.openWeb(Uri.parse(this.lastSetting.getBeaconUploadUrl()).buildUpon().path(null).build()));

        // 送信パネル。
        this.findViewById(R.id.upload_panel).setOnClickListener(v -> this.showDialog(SettingDialog.newInstance()));

        // 画像送信ボタン。
        this.findViewById(R.id.image_upload_shutter).setOnClickListener(v -> captureAndUploadImage());
    }

    /**
     * IMMERSIVE_STICKY lets the bar reappear briefly on a swipe. The LAYOUT flags keep the content
     * from resizing when the bar shows or hides.
     */
    private void hideNavigationBar() {
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );
    }

    /**
     * The manual image button is shown only when both communication and the image upload button
     * are enabled. INVISIBLE keeps its space in the layout.
     */
    private void applyUiSetting() {
        Setting setting = this.lastSetting;
        this.setVisibilities(
                setting.isCommunication() && setting.isImageUploadButton() ? View.VISIBLE : View.INVISIBLE,
                R.id.image_upload_shutter
        );

        this.ui.showLinkInfo(setting.getDeviceName(), setting.getServerDomain());
    }

    private void initListeners() {
        // Each pair links a drone SDK key to a typed listener. Home location is watched both as
        // one coordinate and as separate latitude and longitude keys, and all of them end in
        // afterHomeUpdate.
        this.listeners = Arrays.asList(
                new Pair<>(
                        DjiKeys.AIRCRAFT_LOCATION_LATITUDE,
                        ValueListener.make(Double.class, "Getting drone latitude", this::onGetDroneLatitude)
                ),
                new Pair<>(
                        DjiKeys.AIRCRAFT_LOCATION_LONGITUDE,
                        ValueListener.make(Double.class, "Getting drone longitude", this::onGetDroneLongitude)
                ),
                new Pair<>(
                        DjiKeys.ALTITUDE,
                        ValueListener.make(Float.class, "Getting drone altitude", this::onGetDroneAltitude)
                ),
                new Pair<>(
                        DjiKeys.ATTITUDE_PITCH,
                        ValueListener.make(Double.class, "Getting drone pitch", this::onGetDronePitch)
                ),
                new Pair<>(
                        DjiKeys.ATTITUDE_ROLL,
                        ValueListener.make(Double.class, "Getting drone roll", this::onGetDroneRoll)
                ),
                new Pair<>(
                        DjiKeys.ATTITUDE_YAW,
                        ValueListener.make(Double.class, "Getting drone yaw", this::onGetDroneYaw)
                ),
                new Pair<>(
                        DjiKeys.HOME_LOCATION,
                        ValueListener.make(LocationCoordinate2D.class, "Getting home point", this::onGetHomeLocation)
                ),
                new Pair<>(
                        DjiKeys.HOME_LOCATION_LATITUDE,
                        ValueListener.make(Double.class, "Getting home point latitude", this::onGetHomeLatitude)
                ),
                new Pair<>(
                        DjiKeys.HOME_LOCATION_LONGITUDE,
                        ValueListener.make(Double.class, "Getting home point longitude", this::onGetHomeLongitude)
                ),
                new Pair<>(
                        DjiKeys.ATTITUDE_IN_DEGREES,
                        ValueListener.make(Attitude.class, "Getting gimbal attitude", this::onGetGimbalAttitude)
                ),
                new Pair<>(
                        DjiKeys.CUSTOM_BUTTON_TAGS,
                        ValueListener.make(CustomButtonTags.class, "Getting custom button tags", this::onGetCustomButtonTags)
                ),
                new Pair<>(
                        DjiKeys.CUSTOM_BUTTON_1,
                        ValueListener.make(HardwareState.Button.class, "Getting button 1", this::onGetButton1Event)
                ),
                new Pair<>(
                        DjiKeys.CUSTOM_BUTTON_2,
                        ValueListener.make(HardwareState.Button.class, "Getting button 2", this::onGetButton2Event)
                ),
                new Pair<>(
                        DjiKeys.MODE,
                        ValueListener.make(SettingsDefinitions.CameraMode.class, "Getting camera mode", this::onGetCameraMode)
                ),
                new Pair<>(
                        DjiKeys.IS_RECORDING,
                        ValueListener.make(Boolean.class, "Getting whether camera is recording video", this::onGetCameraIsRecording)
                ),
                new Pair<>(
                        DjiKeys.IS_SHOOTING_PHOTO,
                        ValueListener.make(Boolean.class, "Getting whether camera is shooting photo", this::onGetCameraIsShootingPhoto)
                ),
                new Pair<>(
                        DjiKeys.CHARGE_REMAINING_IN_PERCENT,
                        ValueListener.make(Integer.class, "Getting drone battery remaining", this::onGetChargeRemainingInPercent)
                ),
                new Pair<>(
                        DjiKeys.LOW_BATTERY_WARNING_THRESHOLD,
                        ValueListener.make(Integer.class, "Getting low battery warning threshold", this::onGetLowBatteryWarningThreshold)
                ),
                new Pair<>(
                        DjiKeys.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD,
                        ValueListener.make(Integer.class, "Getting serious low battery warning threshold", this::onGetSeriousLowBatteryWarningThreshold)
                )
        );
    }

    // ドローン

    private void onGetDroneLatitude(final double latitude) {
        // Each coordinate arrives on its own, so a single position change can cause several beacon
        // uploads, one per updated field.
        this.historyWriter.writeDroneLatitude(latitude);
        this.state.setDroneLatitude(latitude);
        this.afterDroneUpdate();
    }

    private void onGetDroneLongitude(final double longitude) {
        this.historyWriter.writeDroneLongitude(longitude);
        this.state.setDroneLongitude(longitude);
        this.afterDroneUpdate();
    }

    private void onGetDroneAltitude(final float altitude) {
        this.historyWriter.writeDroneAltitude(altitude);
        this.state.setDroneAltitude(altitude);
        this.afterDroneUpdate();
    }

    /**
     * Pitch and roll go only to the flight history. Unlike yaw, they do not touch State or the
     * beacons.
     */
    private void onGetDronePitch(final double pitch) {
        this.historyWriter.writeDronePitch(pitch);
    }

    private void onGetDroneRoll(final double roll) {
        this.historyWriter.writeDroneRoll(roll);
    }

    private void onGetDroneYaw(final double yaw) {
        this.historyWriter.writeDroneYaw(yaw);
        // Yaw is stored as the drone's heading, which is part of the Drone snapshot sent by
        // beacon.
        this.state.setDroneDirection(yaw);
        this.afterDroneUpdate();
    }

    /**
     * Writes both coordinates before afterHomeUpdate, so the snapshot it builds is not half
     * updated.
     */
    private void onGetHomeLocation(@NonNull final LocationCoordinate2D location) {
        this.state.setHomeLatitude(location.getLatitude());
        this.state.setHomeLongitude(location.getLongitude());
        this.afterHomeUpdate();
    }

    private void onGetHomeLatitude(final double latitude) {
        this.state.setHomeLatitude(latitude);
        this.afterHomeUpdate();
    }

    private void onGetHomeLongitude(final double longitude) {
        this.state.setHomeLongitude(longitude);
        this.afterHomeUpdate();
    }

    private void onGetGimbalAttitude(@NonNull final Attitude attitude) {
        this.historyWriter.writeGimbalAttitude(attitude.getPitch(), attitude.getRoll(), attitude.getYaw());
    }

    /**
     * Maps the remote's C1 and C2 tags to button functions. It then re-runs
     * applyLiveProcessorSetting, which passes state to Helper.apply, so the processor sees the new
     * assignment.
     */
    private void onGetCustomButtonTags(@NonNull final CustomButtonTags tags) {
        ButtonFunction f1 = ButtonFunction.which(tags.getC1ButtonTag());
        ButtonFunction f2 = ButtonFunction.which(tags.getC2ButtonTag());
        this.state.setButtonFunctions(f1, f2);
        this.applyLiveProcessorSetting();
    }

    private void onGetButton1Event(@NonNull final HardwareState.Button event) {
        // Only click events act. Other button state changes are ignored.
        if (event.isClicked()) {
            this.doButtonFunction(state.getButton1Function());
        }
    }

    private void onGetButton2Event(@NonNull final HardwareState.Button event) {
        if (event.isClicked()) {
            this.doButtonFunction(state.getButton2Function());
        }
    }

    // カメラ

    private void onGetCameraMode(@NonNull final SettingsDefinitions.CameraMode mode) {
        // Ties the storage view to the spec dialog for the current mode. Modes with no spec dialog
        // have their click handler removed.
        View storages = this.findViewById(R.id.camera_storage);
        switch (mode) {
            case SHOOT_PHOTO:
                // 撮影モード。
                storages.setOnClickListener(v -> this.showDialog(SelectPhotoSpecDialog.newInstance()));
                break;
            case RECORD_VIDEO:
                // ビデオモード。
                storages.setOnClickListener(v -> this.showDialog(SelectVideoSpecDialog.newInstance()));
                break;
            case PLAYBACK:
            case MEDIA_DOWNLOAD:
            case BROADCAST:
            case UNKNOWN:
                storages.setOnClickListener(null);
                break;
            // Any mode not listed keeps whatever handler was set before.
            default:
                break;
        }
    }

    /**
     * Called by the SDK listener and also once from applyLiveProcessorSetting. It acts only on
     * uploads whose condition is withShooting, starting them while recording and stopping them
     * otherwise.
     */
    private void onGetCameraIsRecording(final boolean recording) {
        if (!this.lastSetting.isCommunication()) {
            return;
        }

        // 動画の送受信の状態を変更。
        if (this.lastSetting.isVideoUpload() && this.lastSetting.getVideoUploadCondition() == Setting.UploadCondition.withShooting) {
            // Uploads with other conditions are left to Helper.apply and are not touched here.
            if (recording) {
                Helper.applyAndStartVideoUploadIfNeeded(this.liveProcessor, this.lastSetting);
                this.onVideoUploadStart();
            } else {
                this.liveProcessor.stopVideoUpload();
                this.onVideoUploadStop();
            }
        }

        // 定期的な画像送信の状態を変更。
        if (this.lastSetting.isPeriodicImageUpload() && this.lastSetting.getPeriodicImageUploadCondition() == Setting.UploadCondition.withShooting) {
            if (recording) {
                Helper.applyAndStartPeriodicImageUploadIfNeeded(this.liveProcessor, this.lastSetting);
                this.onPeriodicImageUploadStart();
            } else {
                this.liveProcessor.stopPeriodicImageUpload();
                this.onPeriodicImageUploadStop();
            }
        }
    }

    /**
     * Triggers only on the change to shooting, and only when communication and
     * image-upload-with-shooting are both on. The upload is then treated as manual.
     */
    private void onGetCameraIsShootingPhoto(final boolean photoing) {
        if (photoing) {
            if (this.lastSetting.isCommunication() && this.lastSetting.isImageUploadWithShooting()) {
                this.captureAndUploadImage();
            }
        }
    }

    // バッテリー

    private void onGetChargeRemainingInPercent(final int percent) {
        // Each new charge value re-checks the low-battery edges.
        this.state.setBatteryRemaining(percent);
        this.checkAndExecuteBatteryAction();
    }

    /**
     * A changed threshold can create a low state without any change in charge, so it is checked
     * again.
     */
    private void onGetLowBatteryWarningThreshold(final int value) {
        this.state.setLowBatteryThreshold(value);
        this.checkAndExecuteBatteryAction();
    }

    private void onGetSeriousLowBatteryWarningThreshold(final int value) {
        this.state.setSeriousLowBatteryThreshold(value);
        this.checkAndExecuteBatteryAction();
    }

    /**
     * Sends the whole Drone snapshot from State, whichever single field changed.
     */
    private void afterDroneUpdate() {
        Drone drone = this.state.getDrone();
        Log.v(TAG, "Drone is " + drone);
        this.beaconUploader.upload(drone);
    }

    /**
     * The operation string is the home coordinates joined by a comma, for example "35.1,139.2". It
     * is updated only for a valid home, but the Home snapshot is uploaded either way.
     */
    private void afterHomeUpdate() {
        Home home = this.state.getHome();
        Log.v(TAG, "Home is " + home);
        if (home.isValid()) {
            this.beaconUploader.setOperation(home.getLatitude() + "," + home.getLongitude());
        }
        this.beaconUploader.upload(home);
    }

    /**
     * Values are fetched once first, so State and the UI fill in before the first change event.
     * Then listeners are added for continuous updates.
     */
    private void startDroneMonitoring() {
        // 一度は取得。
        for (Pair<? extends DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.getValue(listener.first, listener.second);
        }
        // イベントを受け取れるものについてはする。
        for (Pair<? extends DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.addListener(listener.first, listener.second);
        }
    }

    /**
     * Only the listener is passed to removeListener. The key is not needed to unregister.
     */
    private void stopDroneMonitoring() {
        for (Pair<? extends DJIKey, ValueListener> listener : this.listeners) {
            DjiWrappers.removeListener(listener.second);
        }
    }

    /**
     * Polls at the configured monitoring interval on the monitoring looper and feeds each fix to
     * pilotMonitor.
     */
    private void startPilotMonitoring() {
        long interval = this.lastSetting.getMonitoringInterval();
        this.startLocationMonitoring(this.pilotMonitor, e -> {
            Log.e(TAG, "Pilot location monitoring failed");
            this.showToast(this.getString(R.string.error_pilot_monitoring_failure, e));
        }, interval, this.controller.getLooper(Controller.Usage.monitoring));
    }

    private void stopPilotMonitoring() {
        this.stopLocationMonitoring();
    }

    /**
     * Applies one visibility value to every id given. An id not in the layout would give
     * findViewById a null result.
     */
    private void setVisibilities(final int visibility, @IdRes final int... ids) {
        for (int id : ids) {
            this.findViewById(id).setVisibility(visibility);
        }
    }

    /**
     * Menu clicks go to onOptionsItemSelected, so they are handled the same way as the activity's
     * own options menu.
     */
    private void showSettingMenu(View v) {
        PopupMenu menu = new PopupMenu(this, v);
        menu.setOnMenuItemClickListener(this::onOptionsItemSelected);
        menu.inflate(R.menu.menu);
        menu.show();
    }

    // ログ保存

    private void applyHistorySetting() {
        // ログの記録。
        if (this.lastSetting.isHistorySave()) {
            this.startSavingHistory();
        } else {
            this.stopSavingHistory();
        }
    }

    /**
     * Does nothing if the writer is already running or history saving is off, so it is safe to
     * call again from applySetting.
     */
    private void startSavingHistory() {
        if (this.historyWriter.isRunning()) {
            return;
        }
        if (!this.lastSetting.isHistorySave()) {
            return;
        }
        try {
            // An IOException thrown while starting is reported here. Write errors that happen
            // later arrive through the callback, with the same log and toast.
            this.historyWriter.start(
                    this.controller.getLooper(Controller.Usage.logWriter),
                    LogFiles.getLogFile(this.getApplicationContext(), this.getPackageName(), "history"),
                    (e) -> {
                        Log.e(TAG, "Writing flight log failed", e);
                        this.showToast(this.getString(R.string.error_saving_history_failure, e));
                    }
            );
        } catch (IOException e) {
            Log.e(TAG, "Writing flight log failed", e);
            this.showToast(this.getString(R.string.error_saving_history_failure, e));
        }
    }

    /**
     * Stops only a running writer, so onDestroy and applySetting can both call it.
     */
    private void stopSavingHistory() {
        if (!this.historyWriter.isRunning()) {
            return;
        }
        this.historyWriter.stop();
    }

    // 汎用

    private void doButtonFunction(@NonNull final ButtonFunction function) {
        // Runs the function assigned to a custom button in onGetCustomButtonTags. Functions not
        // listed do nothing.
        switch (function) {
            case gimbalUpDown:
                // ジンバルの上下。
                ((GimbalAngleView) this.findViewById(R.id.gimbal_angle)).gimbalUpDown();
                break;
            // The toggle goes through runOnUiThread because button events may arrive off the main
            // thread.
            case batteryState:
                // バッテリー状態の表示 / 非表示。
                runOnUiThread(this.ui::toggleBatteryDetail);
                break;
            case centerFocus:
                // 画面中央のフォーカス合わせ。
                this.focus(0.5f, 0.5f);
                break;
            case uploadImage:
                // 画像の送信。
                this.captureAndUploadImage();
                break;
            default:
                break;
        }
    }

    /**
     * Only failures are reported. A successful focus gives no feedback.
     */
    private void focus(final float x, final float y) {
        DroneOperations.focus(
                x,
                y,
                e -> {
                    Log.e(TAG, "Focusing on (" + x + ", " + y + ") failed: " + e);
                    this.showToast(this.getString(R.string.error_focus_failure, e));
                }
        );
    }

    /**
     * The flag is set before the capture starts, so the result or error that follows is reported
     * as manual.
     */
    private void captureAndUploadImage() {
        this.manualImageUploading = true;
        this.liveProcessor.captureAndSendImage();
    }

    /**
     * Reacts only to edges, meaning a change from not low to low, so an action fires once per drop
     * below a threshold. For example, with low at 30 and serious at 15, readings of 31, 30, 29
     * fire the low action only at 30. If the charge rises above a threshold, that flag clears and
     * a later drop fires it again.
     */
    private void checkAndExecuteBatteryAction() {
        Setting setting = this.lastSetting;
        int battery = this.state.getBatteryRemaining();

        boolean nowSeriousLow = battery <= this.state.getSeriousLowBatteryThreshold();
        boolean nowLow = this.state.getBatteryRemaining() <= this.state.getLowBatteryThreshold();
        // Each just flag is computed before State is overwritten, because it compares the old
        // stored flag with the new reading.
        boolean justSeriousLow = !this.state.isSeriousLowBattery() && nowSeriousLow;
        boolean justLow = !this.state.isLowBattery() && nowLow;

        this.state.setSeriousLowBattery(nowSeriousLow);
        this.state.setLowBattery(nowLow);

        // Landing takes priority. If one edge asks for landing and the other for return home at
        // the same time, only landing runs.
        if (justSeriousLow && setting.getSeriousLowBatteryAction() == Setting.BatteryAction.landing
                || justLow && setting.getLowBatteryAction() == Setting.BatteryAction.landing) {
            // 着陸。
            this.landDueToLowBattery();
        } else if (justSeriousLow && setting.getSeriousLowBatteryAction() == Setting.BatteryAction.goHome
                || justLow && setting.getLowBatteryAction() == Setting.BatteryAction.goHome) {
            // 帰還。
            this.goHomeDueToLowBattery();
        }
    }

    private void landDueToLowBattery() {
        DroneOperations.land(
                () -> {
                    Log.v(TAG, "Landing starts");
                    this.showDialog(AutoLandDialog.newInstance());
                },
                e -> {
                    Log.e(TAG, "Landing failed: " + e);
                    this.showToast(this.getString(R.string.error_landing_failure, e));
                }
        );
    }

    private void goHomeDueToLowBattery() {
        DroneOperations.goHome(
                () -> {
                    Log.v(TAG, "Returning home starts");
                    this.showDialog(AutoGoHomeDialog.newInstance());
                },
                e -> {
                    Log.e(TAG, "Returning home failed: " + e);
                    this.showToast(this.getString(R.string.error_go_home_failure, e));
                }
        );
    }

    /**
     * Discards a fix only when it reports an accuracy radius larger than the threshold. A fix with
     * no accuracy is accepted. For example, with a threshold of 20 m, a radius of 35 m is dropped
     * and 10 m is kept.
     */
    private Consumer<Location> pilotMonitor = (final Location location) -> {
        if (location.hasAccuracy() && location.getAccuracy() > this.lastSetting.getAccuracyThreshold()) {
            Log.v(TAG, "Pilot location " + location + " is discarded");
        } else {
            this.state.setPilotLocation(location);
            Pilot pilot = this.state.getPilot();
            Log.v(TAG, "Pilot is " + pilot);
            this.beaconUploader.upload(pilot);
        }
    };

    /**
     * Moves video upload back to uploading only if it is still unstable. A failure or stop that
     * happened meanwhile is left as it is.
     */
    private final Runnable setVideoUploadStable = () -> {
        switch (this.state.getVideoUploadState()) {
            case unstable:
                this.state.setVideoUploadState(State.UploadState.uploading);
                this.ui.showVideoUpload(State.UploadState.uploading);
                break;
        }
    };

    /**
     * Moves periodic image upload back to uploading only if it is still failure, so a dead state
     * set meanwhile stays dead.
     */
    private final Runnable setPeriodicImageUploadStable = () -> {
        switch (this.state.getPeriodicImageUploadState()) {
            case failure:
                this.state.setPeriodicImageUploadState(State.UploadState.uploading);
                this.ui.showPeriodicImageUpload(State.UploadState.uploading);
                break;
        }
    };

}
