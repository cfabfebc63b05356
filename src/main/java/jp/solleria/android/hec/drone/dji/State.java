/*
 * Holds the latest drone, home and pilot positions, upload states, button functions and battery
 * values, each in a volatile field so one thread can write while another reads. Coordinates start
 * at Double.MAX_VALUE until a setter stores a real value. getDrone, getHome and getPilot build a
 * new value object from the current fields on each call. Each field is read on its own, so an
 * object can combine values from two different updates.
 */
package jp.solleria.android.hec.drone.dji;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * アプリの状態。
 */
final class State {

    /**
     * 動画などの状態。
     */
    enum UploadState {
        /**
         * dead is the starting state of both upload fields; UiRefresher shows it with a hidden
         * mark and inactive text.
         */
        uploading,
        dead,
        failure,
        unstable,
    }

    private volatile double droneLatitude;
    private volatile double droneLongitude;
    /**
     * Altitude and direction start at 0.0, unlike latitude and longitude.
     */
    private volatile double droneAltitude;
    private volatile double droneDirection;
    private volatile double homeLatitude;
    private volatile double homeLongitude;
    /**
     * The stored Location is the one passed to setPilotLocation, not a copy; getPilot reads only
     * its latitude and longitude.
     */
    private volatile Location pilotLocation;
    private volatile UploadState videoUploadState;
    private volatile UploadState periodicImageUploadState;
    private volatile ButtonFunction button1Function;
    private volatile ButtonFunction button2Function;
	/**
	 * Starts at 100. The thresholds start at 0 and both flags at false. Nothing here compares the
	 * remaining value with the thresholds; the setters only store.
	 */
	private volatile int batteryRemaining;
    private volatile int lowBatteryThreshold;
    private volatile int seriousLowBatteryThreshold;
    private volatile boolean seriousLowBattery;
    private volatile boolean lowBattery;

    State() {
        droneLatitude = Double.MAX_VALUE;
        droneLongitude = Double.MAX_VALUE;
        homeLatitude = Double.MAX_VALUE;
        homeLongitude = Double.MAX_VALUE;
        // Created with an empty provider name only to hold the starting coordinates.
        pilotLocation = new Location("");
        pilotLocation.setLatitude(Double.MAX_VALUE);
        pilotLocation.setLongitude(Double.MAX_VALUE);
        videoUploadState = UploadState.dead;
        periodicImageUploadState = UploadState.dead;
        button1Function = ButtonFunction.unknown;
        button2Function = ButtonFunction.unknown;
        batteryRemaining = 100;
    }

    void setDroneLatitude(double droneLatitude) {
        this.droneLatitude = droneLatitude;
    }

    void setDroneLongitude(double droneLongitude) {
        this.droneLongitude = droneLongitude;
    }

    void setDroneAltitude(double droneAltitude) {
        this.droneAltitude = droneAltitude;
    }

    void setDroneDirection(double droneDirection) {
        this.droneDirection = droneDirection;
    }

    void setHomeLatitude(double latitude) {
        this.homeLatitude = latitude;
    }

    void setHomeLongitude(double longitude) {
        this.homeLongitude = longitude;
    }

    void setPilotLocation(@NonNull Location location) {
        this.pilotLocation = location;
    }

    @NonNull
    UploadState getVideoUploadState() {
        return videoUploadState;
    }

    void setVideoUploadState(@NonNull UploadState uploadState) {
        this.videoUploadState = uploadState;
    }

    @NonNull
    UploadState getPeriodicImageUploadState() {
        return periodicImageUploadState;
    }

    void setPeriodicImageUploadState(@NonNull UploadState uploadState) {
        this.periodicImageUploadState = uploadState;
    }

    @NonNull
    Drone getDrone() {
        // Reads four volatile fields one after another into a new Drone each call.
        return new Drone(droneLatitude, droneLongitude, droneAltitude, droneDirection);
    }

    @NonNull
    Home getHome() {
        return new Home(homeLatitude, homeLongitude);
    }

    @NonNull
    Pilot getPilot() {
        return new Pilot(pilotLocation.getLatitude(), pilotLocation.getLongitude());
    }

    /**
     * ボタンの機能を設定する。
     *
     * @param button1Function
     * @param button2Function
     */
    void setButtonFunctions(@NonNull ButtonFunction button1Function, @NonNull ButtonFunction button2Function) {
        // The two fields are written separately, so a reader between the writes may see the new
        // first function with the old second one.
        this.button1Function = button1Function;
        this.button2Function = button2Function;
    }

    @NonNull
    ButtonFunction getButton1Function() {
        return button1Function;
    }

    @NonNull
    ButtonFunction getButton2Function() {
        return button2Function;
    }

    int getBatteryRemaining() {
		return batteryRemaining;
	}

	void setBatteryRemaining(int batteryRemaining) {
		this.batteryRemaining = batteryRemaining;
	}

    int getLowBatteryThreshold() {
        return lowBatteryThreshold;
    }

    void setLowBatteryThreshold(int lowBatteryThreshold) {
        this.lowBatteryThreshold = lowBatteryThreshold;
    }

    int getSeriousLowBatteryThreshold() {
        return seriousLowBatteryThreshold;
    }

    void setSeriousLowBatteryThreshold(int seriousLowBatteryThreshold) {
        this.seriousLowBatteryThreshold = seriousLowBatteryThreshold;
    }

    boolean isSeriousLowBattery() {
        return seriousLowBattery;
    }

    void setSeriousLowBattery(boolean seriousLowBattery) {
        this.seriousLowBattery = seriousLowBattery;
    }

    boolean isLowBattery() {
        return lowBattery;
    }

    void setLowBattery(boolean lowBattery) {
        this.lowBattery = lowBattery;
    }

}
