/*
 * Holds an immutable snapshot of the app settings read from the default SharedPreferences, plus
 * static helpers that write the settings back in groups. load reads every key and uses the
 * matching DEFAULT_ constant when a key is absent. saveUpload, saveLink, saveMisc and
 * saveBatteryAction each write one group of keys in a single editor, and clear wipes the store.
 * link fetches link parameters for a URL and stores them through saveLink, and makeMonitor watches
 * every Key name so callers can call load again after a change. Enum settings are stored by name()
 * and read back with valueOf, so the constant names are part of the stored data.
 */
package jp.solleria.android.hec.drone.dji;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.hec.LinkEntry;
import jp.solleria.android.hec.PreferenceMonitor;
import jp.solleria.android.logger.simple.Log;

/**
 * 設定
 */
final class Setting {

    /**
     * Log tag; link uses it to record which URL changed the settings.
     */
    private static final String TAG = Setting.class.getCanonicalName();

    /**
     * Each field holds the value of the Key constant with the same name. The fields are final, so
     * a Setting never changes after load builds it; to see newer values, a caller must call load
     * again.
     */
    private final boolean communication;
    /**
     * Read with getLong and written with putLong; the default is 1000. The same long type is used
     * for every interval and timeout below.
     */
    private final long beaconUploadInterval;

    private final boolean videoUpload;
    /**
     * Stored with putInt, unlike the interval values, which are longs; the load and save calls for
     * a key must use the same type.
     */
    private final int uploadVideoBitRate;
    private final int uploadVideoFrameRate;
    /**
     * Stored as the enum constant's name() string, not as an ordinal.
     */
    private final UploadCondition videoUploadCondition;

    private final boolean periodicImageUpload;
    private final long periodicImageUploadInterval;
    private final UploadCondition periodicImageUploadCondition;

    private final boolean imageUploadWithShooting;
    private final boolean imageUploadButton;

    private final boolean historySave;

    /**
     * The six strings below default to empty strings until saveLink, usually called through link,
     * stores real values.
     */
    private final String deviceName;
    private final String serverDomain;
    private final String beaconUploadUrl;
    private final String videoUploadUrl;
    private final String imageUploadUrl;
    private final String token;

    private final long retryInterval;
    private final long networkTimeout;
    private final long monitoringInterval;
    /**
     * The only setting stored as a float, with getFloat and putFloat.
     */
    private final float accuracyThreshold;

    private final boolean debug;

    /**
     * Two separate actions, so the low and serious-low levels can each be set on their own; both
     * default to nop.
     */
    private final BatteryAction lowBatteryAction;
    private final BatteryAction seriousLowBatteryAction;

    /**
     * Private, so load is the only way to get an instance, and every value comes from preferences
     * or a default. The argument order must match the call in load. Several neighbouring
     * parameters share a type, such as the four longs from retryInterval to monitoringInterval, so
     * a swapped argument would still compile and silently mix up values.
     */
    private Setting(
            boolean communication,
            long beaconUploadInterval,
            boolean videoUpload,
            int uploadVideoBitRate,
            int uploadVideoFrameRate,
            @NonNull UploadCondition videoUploadCondition,
            boolean periodicImageUpload,
            long periodicImageUploadInterval,
            @NonNull UploadCondition periodicImageUploadCondition,
            boolean imageUploadWithShooting,
            boolean imageUploadButton,
            boolean historySave,
            @NonNull String deviceName,
            @NonNull String serverDomain,
            @NonNull String beaconUploadUrl,
            @NonNull String videoUploadUrl,
            @NonNull String imageUploadUrl,
            @NonNull String token,
            long retryInterval,
            long networkTimeout,
            long monitoringInterval,
            float accuracyThreshold,
            boolean debug,
            @NonNull BatteryAction lowBatteryAction,
            @NonNull BatteryAction seriousLowBatteryAction
    ) {
        this.communication = communication;
        this.beaconUploadInterval = beaconUploadInterval;

        this.videoUpload = videoUpload;
        this.uploadVideoBitRate = uploadVideoBitRate;
        this.uploadVideoFrameRate = uploadVideoFrameRate;
        this.videoUploadCondition = videoUploadCondition;

        this.periodicImageUpload = periodicImageUpload;
        this.periodicImageUploadInterval = periodicImageUploadInterval;
        this.periodicImageUploadCondition = periodicImageUploadCondition;

        this.imageUploadWithShooting = imageUploadWithShooting;
        this.imageUploadButton = imageUploadButton;

        this.historySave = historySave;

        this.deviceName = deviceName;
        this.serverDomain = serverDomain;
        this.beaconUploadUrl = beaconUploadUrl;
        this.videoUploadUrl = videoUploadUrl;
        this.imageUploadUrl = imageUploadUrl;
        this.token = token;

        this.retryInterval = retryInterval;
        this.networkTimeout = networkTimeout;
        this.monitoringInterval = monitoringInterval;
        this.accuracyThreshold = accuracyThreshold;

        this.debug = debug;

        this.lowBatteryAction = lowBatteryAction;
        this.seriousLowBatteryAction = seriousLowBatteryAction;
    }

    /**
     * 設定をロードする。
     *
     * @param context コンテキスト
     * @return 設定
     */
    @NonNull
    final static Setting load(@NonNull Context context) {
        // Every method here uses the same default preferences file, so values written by the save
        // methods are the ones load reads and makeMonitor watches.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Any absent key falls back to its DEFAULT_ constant. The two enum kinds pass the stored
        // string to valueOf, which throws IllegalArgumentException for a name matching no
        // constant, so renaming an enum constant breaks loading of values saved earlier. The typed
        // getters throw ClassCastException if a key holds a value of another type.
        return new Setting(
                preferences.getBoolean(Key.communication.name(), DEFAULT_COMMUNICATION),
                preferences.getLong(Key.beaconUploadInterval.name(), DEFAULT_BEACON_UPLOAD_INTERVAL),
                preferences.getBoolean(Key.videoUpload.name(), DEFAULT_VIDEO_UPLOAD),
                preferences.getInt(Key.uploadVideoBitRate.name(), DEFAULT_UPLOAD_VIDEO_BIT_RATE),
                preferences.getInt(Key.uploadVideoFrameRate.name(), DEFAULT_UPLOAD_VIDEO_FRAME_RATE),
                UploadCondition.valueOf(preferences.getString(Key.videoUploadCondition.name(), DEFAULT_VIDEO_UPLOAD_CONDITION.name())),
                preferences.getBoolean(Key.periodicImageUpload.name(), DEFAULT_PERIODIC_IMAGE_UPLOAD),
                preferences.getLong(Key.periodicImageUploadInterval.name(), DEFAULT_PERIODIC_IMAGE_UPLOAD_INTERVAL),
                UploadCondition.valueOf(preferences.getString(Key.periodicImageUploadCondition.name(), DEFAULT_PERIODIC_IMAGE_UPLOAD_CONDITION.name())),
                preferences.getBoolean(Key.imageUploadWithShooting.name(), DEFAULT_IMAGE_UPLOAD_WITH_SHOOTING),
                preferences.getBoolean(Key.imageUploadButton.name(), DEFAULT_IMAGE_UPLOAD_BUTTON),
                preferences.getBoolean(Key.historySave.name(), DEFAULT_HISTORY_SAVE),
                preferences.getString(Key.deviceName.name(), DEFAULT_DEVICE_NAME),
                preferences.getString(Key.serverDomain.name(), DEFAULT_SERVER_DOMAIN),
                preferences.getString(Key.beaconUploadUrl.name(), DEFAULT_BEACON_UPLOAD_URL),
                preferences.getString(Key.videoUploadUrl.name(), DEFAULT_VIDEO_UPLOAD_URL),
                preferences.getString(Key.imageUploadUrl.name(), DEFAULT_IMAGE_UPLOAD_URL),
                preferences.getString(Key.token.name(), DEFAULT_TOKEN),
                preferences.getLong(Key.retryInterval.name(), DEFAULT_RETRY_INTERVAL),
                preferences.getLong(Key.networkTimeout.name(), DEFAULT_NETWORK_TIMEOUT),
                preferences.getLong(Key.monitoringInterval.name(), DEFAULT_MONITORING_INTERVAL),
                preferences.getFloat(Key.accuracyThreshold.name(), DEFAULT_ACCURACY_THRESHOLD),
                preferences.getBoolean(Key.debug.name(), DEFAULT_DEBUG),
                BatteryAction.valueOf(preferences.getString(Key.lowBatteryAction.name(), DEFAULT_LOW_BATTERY_ACTION.name())),
                BatteryAction.valueOf(preferences.getString(Key.seriousLowBatteryAction.name(), DEFAULT_SERIOUS_LOW_BATTERY_ACTION.name()))
        );
    }

    /**
     * 設定を削除する。
     *
     * @param context コンテキスト
     */
    static void clear(@NonNull Context context) {
        // Two separate editors are used: the first removes every stored key, and the second writes
        // debug again.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .clear()
                .apply();
        // Debug is written back with its default, so after clear it is the only stored key, and
        // load returns the default for every other setting.
        preferences.edit()
                .putBoolean(Key.debug.name(), DEFAULT_DEBUG)
                .apply();
    }

    /**
     * @return communication
     */
    final boolean isCommunication() {
        return communication;
    }

    /**
     * @return beacon 更新間隔
     */
    final long getBeaconUploadInterval() {
        return beaconUploadInterval;
    }

    /**
     * @return video upload ?
     */
    final boolean isVideoUpload() {
        return videoUpload;
    }

    /**
     * @return upload video bit rate
     */
    final int getUploadVideoBitRate() {
        return uploadVideoBitRate;
    }

    /**
     * @return upload video frame rate
     */
    final int getUploadVideoFrameRate() {
        return uploadVideoFrameRate;
    }

    /**
     * ビデオアップロード条件
     *
     * @return video upload condition
     */
    @NonNull
    final UploadCondition getVideoUploadCondition() {
        return videoUploadCondition;
    }

    /**
     * @return periodic image upload
     */
    final boolean isPeriodicImageUpload() {
        return periodicImageUpload;
    }

    /**
     * @return periodic image upload interval
     */
    final long getPeriodicImageUploadInterval() {
        return periodicImageUploadInterval;
    }

    /**
     * 定期画像アップロード
     *
     * @return periodic image upload condition
     */
    @NonNull
    final UploadCondition getPeriodicImageUploadCondition() {
        return periodicImageUploadCondition;
    }

    /**
     * 画像アップロードボタン
     *
     * @return image upload button ?
     */
    final boolean isImageUploadButton() {
        return imageUploadButton;
    }

    /**
     * 撮影時画像アップロード
     *
     * @return image upload with shooting ?
     */
    final boolean isImageUploadWithShooting() {
        return imageUploadWithShooting;
    }

    /**
     * @return history save ?
     */
    final boolean isHistorySave() {
        return historySave;
    }

    /**
     * @return device name
     */
    @NonNull
    final String getDeviceName() {
        return deviceName;
    }

    /**
     * @return server domain
     */
    @NonNull
    final String getServerDomain() {
        return serverDomain;
    }

    /**
     * @return beacon upload url
     */
    @NonNull
    final String getBeaconUploadUrl() {
        return beaconUploadUrl;
    }

    /**
     * @return video upload url
     */
    @NonNull
    final String getVideoUploadUrl() {
        return videoUploadUrl;
    }

    /**
     * @return image upload url
     */
    @NonNull
    final String getImageUploadUrl() {
        return imageUploadUrl;
    }

    /**
     * @return token
     */
    @NonNull
    final String getToken() {
        return token;
    }

    /**
     * @return retry interval
     */
    final long getRetryInterval() {
        return retryInterval;
    }

    /**
     * @return network timeout
     */
    final long getNetworkTimeout() {
        return networkTimeout;
    }

    /**
     * @return monitoring interval
     */
    final long getMonitoringInterval() {
        return monitoringInterval;
    }

    /**
     * @return 測位精度しきい値
     */
    final float getAccuracyThreshold() {
        return accuracyThreshold;
    }

    /**
     * @return デバッグモード
     */
    final boolean isDebug() {
        return debug;
    }

    /**
     * @return low battery action
     */
    @NonNull
    final BatteryAction getLowBatteryAction() {
        return lowBatteryAction;
    }

    /**
     * @return serious low battery action
     */
    @NonNull
    final BatteryAction getSeriousLowBatteryAction() {
        return seriousLowBatteryAction;
    }

    /**
     * @return 手動画像アップロードモードか
     */
    boolean isManualImageUpload() {
        // True if either manual route is on. For example, imageUploadWithShooting false and
        // imageUploadButton true gives true; only both false gives false.
        return isImageUploadWithShooting() || isImageUploadButton();
    }

    /**
     * アップロード関連の設定を保存する。
     *
     * @param context                    コンテキスト
     * @param communication              通信設定
     * @param beaconUploadInterval       ビーコン更新間隔
     * @param videoUpload                ビデオアップロード
     * @param uploadVideoBitRate         アップロード時のビデオビットレート
     * @param uploadVideoFrameRate       アップロード時のビデオフレームレート
     * @param videoUploadCondition       ビデオアップロードタイミング
     * @param periodicImageUpload        定期画像アップロード
     * @param periodicImageUploadInterval  定期画像アップロード間隔
     * @param periodicImageUploadCondition 定期画像アップロードタイミング
     * @param imageUploadWithShooting    撮影時画像アップロード
     * @param imageUploadButton          画像アップロードボタン
     */
    static void saveUpload(
            @NonNull Context context,
            boolean communication, long beaconUploadInterval,
            boolean videoUpload, int uploadVideoBitRate, int uploadVideoFrameRate, @NonNull UploadCondition videoUploadCondition,
            boolean periodicImageUpload, long periodicImageUploadInterval, @NonNull UploadCondition periodicImageUploadCondition,
            boolean imageUploadWithShooting, boolean imageUploadButton
    ) {
        // All eleven upload keys go into one editor and one apply call, so they change together.
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a load right afterwards already sees the new values.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putBoolean(Key.communication.name(), communication)
                .putLong(Key.beaconUploadInterval.name(), beaconUploadInterval)
                .putBoolean(Key.videoUpload.name(), videoUpload)
                .putInt(Key.uploadVideoBitRate.name(), uploadVideoBitRate)
                .putInt(Key.uploadVideoFrameRate.name(), uploadVideoFrameRate)
                .putString(Key.videoUploadCondition.name(), videoUploadCondition.name())
                .putBoolean(Key.periodicImageUpload.name(), periodicImageUpload)
                .putLong(Key.periodicImageUploadInterval.name(), periodicImageUploadInterval)
                .putString(Key.periodicImageUploadCondition.name(), periodicImageUploadCondition.name())
                .putBoolean(Key.imageUploadWithShooting.name(), imageUploadWithShooting)
                .putBoolean(Key.imageUploadButton.name(), imageUploadButton)
                .apply();
    }

    /**
     * link 関連の設定を保存する。
     *
     * @param context         コンテキスト
     * @param deviceName      デバイスの名前
     * @param serverDomain    サーバーのドメイン
     * @param beaconUploadUrl ビーコンアップロードパス
     * @param videoUploadUrl  ビデオアップロードパス
     * @param imageUploadUrl  画像アップロードパス
     * @param token           トークン
     */
    static void saveLink(
            @NonNull Context context, @NonNull String deviceName, @NonNull String serverDomain,
            @NonNull String beaconUploadUrl, @NonNull String videoUploadUrl, @NonNull String imageUploadUrl,
            @NonNull String token
    ) {
        // Writes the six link strings in one apply call. The other groups of keys are left as they
        // are.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString(Key.deviceName.name(), deviceName)
                .putString(Key.serverDomain.name(), serverDomain)
                .putString(Key.beaconUploadUrl.name(), beaconUploadUrl)
                .putString(Key.videoUploadUrl.name(), videoUploadUrl)
                .putString(Key.imageUploadUrl.name(), imageUploadUrl)
                .putString(Key.token.name(), token)
                .apply();
    }

    /**
     * その他の設定を保存する。
     *
     * @param context            コンテキスト
     * @param historySave        履歴保存
     * @param retryInterval      リトライ間隔
     * @param networkTimeout     ネットワークタイムアウト
     * @param monitoringInterval モニタリング間隔
     * @param accuracyThreshold  測位精度しきい値
     * @param debug              デバッグモード
     */
    static void saveMisc(
            @NonNull Context context,
            boolean historySave, long retryInterval, long networkTimeout,
            long monitoringInterval, float accuracyThreshold, boolean debug) {
        // Writes the debug key too, so saving this group also replaces any debug value that clear
        // wrote.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putBoolean(Key.historySave.name(), historySave)
                .putLong(Key.retryInterval.name(), retryInterval)
                .putLong(Key.networkTimeout.name(), networkTimeout)
                .putLong(Key.monitoringInterval.name(), monitoringInterval)
                .putFloat(Key.accuracyThreshold.name(), accuracyThreshold)
                .putBoolean(Key.debug.name(), debug)
                .apply();
    }

    /**
     * バッテリー関係の設定を保存する。
     *
     * @param context                   コンテキスト
     * @param lowBatteryAction          警報バッテリーアクション
     * @param seriousLowBatteryAction   要警報バッテリーアクション
     */
    static void saveBatteryAction(@NonNull Context context,
                                  @NonNull BatteryAction lowBatteryAction, @NonNull BatteryAction seriousLowBatteryAction) {
        // Each action is stored by its constant name, which load later passes to
        // BatteryAction.valueOf.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString(Key.lowBatteryAction.name(), lowBatteryAction.name())
                .putString(Key.seriousLowBatteryAction.name(), seriousLowBatteryAction.name())
                .apply();
    }

    /**
     * 設定のリンク URL から設定を変更する。
     *
     * @param context   コンテキスト
     * @param linkUrl   設定のリンク URL
     * @param onSuccess 設定に成功したときに呼ばれる関数
     * @param onError   設定に失敗したときに呼ばれる関数
     */
    static void link(@NonNull Context context, @NonNull Uri linkUrl, @Nullable Runnable onSuccess, @Nullable Consumer<Exception> onError) {

        // The whole link URL is written to the info log.
        Log.i(TAG, "Change setting by URL " + linkUrl);

        // The timeout comes from a fresh load, so a value saved just before this call is used. It
        // is narrowed to int for the download call; the default of 30000 fits in that range.
        final int networkTimeout = (int) load(context).getNetworkTimeout();

        // The download is given the drone scheme string from resources. On success the lambda
        // stores the parameters; onError is passed on unchanged, so failures go straight to the
        // caller and no setting is written.
        LinkEntry.downloadLinkParameters(context, linkUrl, context.getString(R.string.scheme_drone), parameters -> {
            // The server domain is not taken from the parameters. It is the host part of the
            // beacon URL, so it always follows that URL.
            final Uri uri = Uri.parse(parameters.getBeaconUrl());
            // Link settings are saved before onSuccess runs, so a callback that calls load sees
            // the new values.
            Setting.saveLink(context, parameters.getName(), uri.getHost(), parameters.getBeaconUrl(), parameters.getVideoUrl(), parameters.getImageUrl(), parameters.getToken());
            // onSuccess may be null, in which case success is silent.
            if (onSuccess != null) {
                onSuccess.run();
            }
        }, onError, networkTimeout);
    }

    /**
     * 設定に変更があれば実行する {@link PreferenceMonitor} を構築する。
     *
     * @param context   コンテキスト
     * @param onPrefChanged 変更があった場合の動作
     * @return 設定モニタ
     */
    static PreferenceMonitor makeMonitor(@NonNull Context context, @NonNull Runnable onPrefChanged) {
        // The watched key set is built from Key.values(), so any key added to the enum is watched
        // without further changes here.
        final Set<String> keys = new HashSet<>();
        for (final Key key : Key.values()) {
            keys.add(key.name());
        }
        return PreferenceMonitor.newInstance(context, keys, onPrefChanged);
    }

    /**
     * 名前あり設定項目インタフェース
     */
    interface Labeled {

        /**
         * Lets enum settings supply a display label from a string resource; BatteryAction and
         * UploadCondition both resolve the label from the given context.
         */
        @NonNull
        String getLabel(@NonNull Context context);
    }

    /**
     * バッテリーの警報時の動作
     */
    enum BatteryAction implements Labeled {

        /**
         * These constant names are what saveBatteryAction stores. Renaming one leaves saved values
         * that load can no longer read.
         */
        nop(R.string.nop),
        goHome(R.string.go_home),
        landing(R.string.landing);

        private final int labelId;

        BatteryAction(int labelId) {
            this.labelId = labelId;
        }

        @Override
        @NonNull
        public String getLabel(@NonNull Context context) {
            return context.getString(labelId);
        }
    }

    /**
     * アップロード条件
     */
    enum UploadCondition implements Labeled {

        /**
         * Constant names are stored by saveUpload for both video and periodic image uploads, so
         * the same renaming rule applies.
         */
        noCondition(R.string.nothing_always_upload),
        withShooting(R.string.only_with_video_shooting);

        final private int labelId;

        /**
         * コンストラクタ
         *
         * @param labelId ラベルのリソースID
         */
        private UploadCondition(int labelId) {
            this.labelId = labelId;
        }

        @Override
        @NonNull
        public String getLabel(@NonNull Context context) {
            return context.getString(labelId);
        }
    }

    /**
     * 設定のキー
     */
    private enum Key {
        /**
         * Each constant's name() is the actual preference key string. Renaming a constant leaves
         * the old stored value unread, and load falls back to its default. Removing one also takes
         * that key out of makeMonitor's set.
         */
        communication,
        beaconUploadInterval,
        videoUpload,
        uploadVideoBitRate,
        uploadVideoFrameRate,
        videoUploadCondition,
        periodicImageUpload,
        periodicImageUploadInterval,
        periodicImageUploadCondition,
        imageUploadWithShooting,
        imageUploadButton,
        historySave,
        deviceName,
        serverDomain,
        beaconUploadUrl,
        videoUploadUrl,
        imageUploadUrl,
        token,
        retryInterval,
        networkTimeout,
        monitoringInterval,
        accuracyThreshold,
        debug,
        lowBatteryAction,
        seriousLowBatteryAction,
    }

    /**
     * Defaults that load uses when a key has never been written or was removed by clear.
     */
    final static boolean DEFAULT_COMMUNICATION = true;
    final static long DEFAULT_BEACON_UPLOAD_INTERVAL = 1000;

    final static boolean DEFAULT_VIDEO_UPLOAD = true;
    /**
     * 512 * 1024 = 524288.
     */
    final static int DEFAULT_UPLOAD_VIDEO_BIT_RATE = 512 * 1024;
    final static int DEFAULT_UPLOAD_VIDEO_FRAME_RATE = 10;
    final static UploadCondition DEFAULT_VIDEO_UPLOAD_CONDITION = UploadCondition.noCondition;

    final static boolean DEFAULT_PERIODIC_IMAGE_UPLOAD = false;
    /**
     * Ten times the beacon default of 1000, in the same long type.
     */
    final static long DEFAULT_PERIODIC_IMAGE_UPLOAD_INTERVAL = 10000;
    final static UploadCondition DEFAULT_PERIODIC_IMAGE_UPLOAD_CONDITION = UploadCondition.noCondition;

    final static boolean DEFAULT_IMAGE_UPLOAD_WITH_SHOOTING = false;
    final static boolean DEFAULT_IMAGE_UPLOAD_BUTTON = false;

    final static boolean DEFAULT_HISTORY_SAVE = true;

    /**
     * Empty strings keep every link value non-null before a link has been made.
     */
    final static String DEFAULT_DEVICE_NAME = "";
    final static String DEFAULT_SERVER_DOMAIN = "";
    final static String DEFAULT_BEACON_UPLOAD_URL = "";
    final static String DEFAULT_VIDEO_UPLOAD_URL = "";
    final static String DEFAULT_IMAGE_UPLOAD_URL = "";
    final static String DEFAULT_TOKEN = "";

    /**
     * The network timeout default is the value link narrows to int, so it has to stay within int
     * range.
     */
    final static long DEFAULT_RETRY_INTERVAL = 30000;
    final static long DEFAULT_NETWORK_TIMEOUT = 30000;
    final static long DEFAULT_MONITORING_INTERVAL = 30000;
    final static float DEFAULT_ACCURACY_THRESHOLD = 50f;

    final static boolean DEFAULT_DEBUG = false;

    /**
     * Both levels do nothing by default until saveBatteryAction stores other actions.
     */
    final static BatteryAction DEFAULT_LOW_BATTERY_ACTION = BatteryAction.nop;
    final static BatteryAction DEFAULT_SERIOUS_LOW_BATTERY_ACTION = BatteryAction.nop;
}
