package jp.solleria.android.hec.drone.dji;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.solleria.android.function.Consumer;
import jp.solleria.android.logger.util.LineWriter;

import org.json.JSONObject;

/**
 * 履歴記録。ドローンの現在情報を記録する。
 */
class HistoryWriter {

    /**
     * Each record is one JSON object holding this timestamp key plus the fields written in that
     * call.
     */
    private static final String KEY_DATE = "date";
    private static final String KEY_DRONE_LATITUDE = "droneLatitude";
    private static final String KEY_DRONE_LONGITUDE = "droneLongitude";
    private static final String KEY_DRONE_ALTITUDE = "droneAltitude";
    private static final String KEY_DRONE_PITCH = "dronePitch";
    private static final String KEY_DRONE_ROLL = "droneRoll";
    private static final String KEY_DRONE_YAW = "droneYaw";
    private static final String KEY_GIMBAL_PITCH = "gimbalPitch";
    private static final String KEY_GIMBAL_ROLL = "gimbalRoll";
    private static final String KEY_GIMBAL_YAW = "gimbalYaw";

    /**
     * Null means stopped. Every write method checks this field and drops the value while it is
     * null.
     */
    private LineWriter writer = null;

    /**
     * 起動中か。
     *
     * @return 起動中なら true
     */
    synchronized boolean isRunning() {
        return this.writer != null;
    }

    /**
     * 開始する。
     *
     * @param looper        非同期処理のために使う Looper
     * @param file          書き込み先ファイル
     * @param errorConsumer 非同期時エラー処理器
     * @throws IOException ファイル操作時にエラーが起きた場合
     */
    synchronized void start(@NonNull Looper looper, @NonNull File file, @Nullable Consumer<Exception> errorConsumer) throws IOException {
        // Closes any previous writer first, so calling start twice never leaves two open writers
        // on different files.
        this.stop();

        // If opening the file throws, the writer stays null after the stop above, and the object
        // remains stopped.
        this.writer = new LineWriter(looper, new BufferedWriter(new FileWriter(file)), errorConsumer);
    }

    /**
     * 終了する。
     */
    synchronized void stop() {
        if (this.writer == null) {
            return;
        }

        this.writer.close();
        this.writer = null;
    }

    /**
     * 最新 1 個の情報を書き込む。
     *
     * @param key キー
     * @param val 値
     */
    private synchronized void writeSingle(@NonNull String key, @Nullable Object val) {
        // Writes made before start or after stop are dropped without error.
        if (this.writer == null) {
            return;
        }

        // Epoch milliseconds, so each line can be ordered against other logs.
        final long now = System.currentTimeMillis();

        final Map<String, Object> map = new HashMap<>();
        map.put(KEY_DATE, now);
        map.put(key, val);

        this.writer.write(new JSONObject(map));
    }

    /**
     * 単一の浮動小数点数情報を書き込む。
     *
     * @param key 情報の名前
     * @param val 値
     */
    private void writeDouble(@NonNull String key, double val) {
        // NaN and infinities are written as null, so the line remains valid JSON.
        this.writeSingle(key, NumberUtils.isFinite(val) ? val : null);
    }

    /**
     * 単一の浮動小数点数情報を書き込む。
     *
     * @param key 情報の名前
     * @param val 値
     */
    private void writeFloat(@NonNull String key, float val) {
        // Same rule as writeDouble: non-finite float values are recorded as null.
        this.writeSingle(key, NumberUtils.isFinite(val) ? val : null);
    }

    /**
     * ドローンの緯度を書き込む。
     *
     * @param droneLatitude ドローンの緯度
     */
    void writeDroneLatitude(double droneLatitude) {
        this.writeDouble(KEY_DRONE_LATITUDE, droneLatitude);
    }

    /**
     * ドローンの経度を書き込む。
     *
     * @param droneLongitude ドローンの経度
     */
    void writeDroneLongitude(double droneLongitude) {
        this.writeDouble(KEY_DRONE_LONGITUDE, droneLongitude);
    }

    /**
     * ドローンの高度を書き込む。
     *
     * @param droneAltitude ドローンの高度 [m]
     */
    void writeDroneAltitude(float droneAltitude) {
        this.writeFloat(KEY_DRONE_ALTITUDE, droneAltitude);
    }

    /**
     * ドローンの pitch を書き込む。
     *
     * @param dronePitch ドローンの pitch [deg]
     */
    void writeDronePitch(double dronePitch) {
        this.writeDouble(KEY_DRONE_PITCH, dronePitch);
    }

    /**
     * ドローンの roll を書き込む。
     *
     * @param droneRoll ドローンの roll [deg]
     */
    void writeDroneRoll(double droneRoll) {
        this.writeDouble(KEY_DRONE_ROLL, droneRoll);
    }

    /**
     * ドローンの yaw を書き込む。
     *
     * @param droneYaw ドローンの yaw [deg]
     */
    void writeDroneYaw(double droneYaw) {
        this.writeDouble(KEY_DRONE_YAW, droneYaw);
    }

    /**
     * ジンバルの姿勢を書き込む。
     *
     * @param pitch ジンバル pitch [deg]
     * @param roll  ジンバル roll [deg]
     * @param yaw   ジンバル yaw [deg]
     */
    synchronized void writeGimbalAttitude(float pitch, float roll, float yaw) {
        // The three gimbal angles go into one record, so they share a single timestamp.
        if (this.writer == null) {
            return;
        }

        final long now = System.currentTimeMillis();

        final Map<String, Object> map = new HashMap<>();
        map.put(KEY_DATE, now);
        map.put(KEY_GIMBAL_PITCH, pitch);
        map.put(KEY_GIMBAL_ROLL, roll);
        map.put(KEY_GIMBAL_YAW, yaw);

        this.writer.write(new JSONObject(map));
    }

}
