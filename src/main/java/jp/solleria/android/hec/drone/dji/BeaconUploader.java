/*
 * Uploads drone, home and pilot positions through three PeriodicUploader instances that share one
 * looper, destination and set of callbacks. Callers only store the latest position with upload.
 * Each uploader gets a supplier reading that field, a converter to a JSON map and a skip check.
 * The skip checks record what was last sent and when, so an unchanged position is repeated at most
 * about once per heartbeat minute.
 */
package jp.solleria.android.hec.drone.dji;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.hec.LocationType;
import jp.solleria.lib.util.Strings;

/**
 * 位置情報をアップロードする。
 *
 */
final class BeaconUploader {

    private static final long HEARTBEAT_INTERVAL = 1000L * 60; // 1 分間

    private final PeriodicUploader<Drone> periodicDroneUploader;
    private final PeriodicUploader<Home> periodicHomeUploader;
    private final PeriodicUploader<Pilot> periodicPilotUploader;

    /**
     * These are volatile so a supplier run on another thread sees the newest reference written by
     * upload.
     */
    private volatile Drone lastDrone;
    private volatile Home lastHome;
    private volatile Pilot lastPilot;

    private volatile String operation;
    /**
     * These hold the last value that passed a skip check and the time it passed; they drive the
     * heartbeat comparison.
     */
    private Drone sentDrone;
    private Home sentHome;
    private Pilot sentPilot;
    private long droneSentDate;
    private long homeSentDate;
    private long pilotSentDate;

    BeaconUploader(@NonNull Looper uploadLooper, @Nullable Consumer<Integer> successConsumer, @Nullable Consumer<Exception> failConsumer) {
        this.periodicDroneUploader = new PeriodicUploader<>(uploadLooper, () -> lastDrone, this::droneToJsonMap, this::droneSkipCheck, successConsumer, failConsumer);
        this.periodicHomeUploader = new PeriodicUploader<>(uploadLooper, () -> lastHome, this::homeToJsonMap, this::homeSkipCheck, successConsumer, failConsumer);
        this.periodicPilotUploader = new PeriodicUploader<>(uploadLooper, () -> lastPilot, this::pilotToJsonMap, this::pilotSkipCheck, successConsumer, failConsumer);
    }

    /**
     * 緯度経度の JSON マップを作成する。
     *
     * @param point 位置
     * @return 緯度経度の JSON マップ
     */
    @NonNull
    private Map<String, Object> pointToJsonMap(@NonNull Point point) {
        final Map<String, Object> body = new HashMap<>();
        body.put("lat", point.getLatitude());
        body.put("lng", point.getLongitude());
        // A null or empty operation leaves the key out entirely rather than sending an empty
        // value.
        if (!Strings.isNullOrEmpty(operation)) {
            body.put("operation", operation);
        }
        return body;
    }

    /**
     * ドローンの位置の JSON マップを作成する
     *
     * @param drone ドローンの位置
     * @return ドローンの位置の JSON マップ
     */
    @NonNull
    private Map<String, Object> droneToJsonMap(@NonNull Drone drone) {
        final Map<String, Object> body = pointToJsonMap(drone);
        // The drone map adds altitude and heading to the shared lat, lng and optional operation
        // keys.
        body.put("alt", drone.getAltitude());
        body.put("direction", drone.getDirection());
        return body;
    }

    /**
     * ホームの位置の JSON マップを作成する
     *
     * @param home ホームの位置
     * @return ホームの位置の JSON マップ
     */
    @NonNull
    private Map<String, Object> homeToJsonMap(@NonNull Home home) {
        final Map<String, Object> body = pointToJsonMap(home);
        // The home and pilot maps differ only in the locationType value, which is the enum
        // constant's name.
        body.put("locationType", LocationType.home.name());
        return body;
    }

    /**
     * パイロットの位置の JSON マップを作成する
     *
     * @param pilot パイロットの位置
     * @return パイロットの位置の JSON マップ
     */
    @NonNull
    private Map<String, Object> pilotToJsonMap(@NonNull Pilot pilot) {
        final Map<String, Object> body = pointToJsonMap(pilot);
        body.put("locationType", LocationType.pilot.name());
        return body;
    }

    private boolean droneSkipCheck(Drone d) {
        final long now = System.currentTimeMillis();
        // The check skips when there is no valid position, or when the position equals the last
        // sent one and less than a minute has passed. Example: a drone sent at time 0 and
        // unchanged is skipped at 30000 ms and sent again at 60000 ms, because 60000 < 0 + 60000
        // is false. A changed position passes at once.
        final boolean result = d == null || !d.isValid()
            || (Objects.equals(d, this.sentDrone) && now < droneSentDate + HEARTBEAT_INTERVAL);
        // Passing the check records the value and time as sent, so the check itself updates the
        // heartbeat state.
        if (!result) {
            droneSentDate = now;
            this.sentDrone = d;
        }
        return result;
    }

    private boolean homeSkipCheck(Home h) {
        final long now = System.currentTimeMillis();
        // This applies the same rule as droneSkipCheck to the home position, with its own sent
        // value and time.
        final boolean result = h == null || !h.isValid()
                || (Objects.equals(h, this.sentHome) && now < homeSentDate + HEARTBEAT_INTERVAL);
        if (!result) {
            homeSentDate = now;
            this.sentHome = h;
        }
        return result;
    }

    private boolean pilotSkipCheck(Pilot p) {
        final long now = System.currentTimeMillis();
        // This applies the same rule to the pilot position, with its own state.
        final boolean result = p == null || !p.isValid()
                || (Objects.equals(p, this.sentPilot) && now < pilotSentDate + HEARTBEAT_INTERVAL);
        if (!result) {
            pilotSentDate = now;
            this.sentPilot = p;
        }
        return result;
    }

    /**
     * 送信先を設定し、必要なら送信を開始する。
     *
     * @param url
     *            送信先 URL
     * @param uploadInterval 送信間隔
     * @param timeout 送信のタイムアウト [ms]
     */
    synchronized void applyAndStartIfNeeded(@NonNull URL url, long uploadInterval, int timeout) {
        // All three uploaders share one URL, interval and timeout.
        periodicDroneUploader.applyAndStartIfNeeded(url, uploadInterval, timeout);
        periodicHomeUploader.applyAndStartIfNeeded(url, uploadInterval, timeout);
        periodicPilotUploader.applyAndStartIfNeeded(url, uploadInterval, timeout);
    }

    /**
     * 送信を停止する。
     */
    synchronized void stop() {
        periodicDroneUploader.stop();
        periodicHomeUploader.stop();
        periodicPilotUploader.stop();
    }

    /**
     * 現在の操作を設定する
     *
     * @param operation 現在の操作
     */
    synchronized void setOperation(@Nullable String operation) {
        // The new operation takes effect for maps built after this call.
        this.operation = operation;
    }

    /**
     * 最新のドローンの位置をアップロードする。
     *
     * @param drone
     *            ドローンの位置
     */
    void upload(@NonNull Drone drone) {
        // This only stores the reference, so a later call replaces it and just the newest drone
        // position stays available to the uploader's supplier.
        this.lastDrone = drone;
    }

    /**
     * 最新のホームの位置をアップロードする。
     *
     * @param home
     *            ホームの位置
     */
    void upload(@NonNull Home home) {
        this.lastHome = home;
    }

    /**
     * 最新のパイロットの位置をアップロードする。
     *
     * @param pilot
     *            パイロットの位置
     */
    void upload(@NonNull Pilot pilot) {
        this.lastPilot = pilot;
    }
}
