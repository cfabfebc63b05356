/*
 * Creates the DJIKey objects used to address aircraft values and commands once, when the class is
 * first initialized. Each key is built by passing the SDK's string constant to the create factory
 * of its component: flight controller, camera, gimbal, battery or remote controller. The keys are
 * package-private static fields shared by code in this package, so each key is built only once.
 * Fields are kept in alphabetical order of their names rather than grouped by component, so a new
 * key belongs at its sorted place.
 */
package jp.solleria.android.hec.drone.dji;

import dji.keysdk.BatteryKey;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.RemoteControllerKey;

/**
 * 使う DJI Key をまとめておく
 */
final class DjiKeys {
    /**
     * Latitude and longitude are separate keys that each yield one coordinate, so a caller that
     * needs a position must read both.
     */
    static final DJIKey AIRCRAFT_LOCATION_LATITUDE = FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE);
    static final DJIKey AIRCRAFT_LOCATION_LONGITUDE = FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE);
    /**
     * This key comes from the remote controller, not the flight controller, even though its name
     * mentions the aircraft.
     */
    static final DJIKey AIRCRAFT_MAPPING_STYLE = RemoteControllerKey.create(RemoteControllerKey.AIRCRAFT_MAPPING_STYLE);
    static final DJIKey ALTITUDE = FlightControllerKey.create(FlightControllerKey.ALTITUDE);
    /**
     * Value keys such as APERTURE are paired with a _RANGE key on the same component. The range
     * key lists the settings the current camera accepts, so a value can be checked against it
     * before it is set.
     */
    static final DJIKey APERTURE = CameraKey.create(CameraKey.APERTURE);
    static final DJIKey APERTURE_RANGE = CameraKey.create(CameraKey.APERTURE_RANGE);
    /**
     * Gimbal attitude comes as one key that holds all of its angles. The aircraft's attitude below
     * is split into separate pitch, roll and yaw keys.
     */
    static final DJIKey ATTITUDE_IN_DEGREES = GimbalKey.create(GimbalKey.ATTITUDE_IN_DEGREES);
    static final DJIKey ATTITUDE_PITCH = FlightControllerKey.create(FlightControllerKey.ATTITUDE_PITCH);
    static final DJIKey ATTITUDE_ROLL = FlightControllerKey.create(FlightControllerKey.ATTITUDE_ROLL);
    static final DJIKey ATTITUDE_YAW = FlightControllerKey.create(FlightControllerKey.ATTITUDE_YAW);
    /**
     * CANCEL_*, START_*, FORMAT_SD_CARD and ROTATE name commands rather than readable values. With
     * the DJI KeyManager they are run through performAction, not get or set.
     */
    static final DJIKey CANCEL_GO_HOME = FlightControllerKey.create(FlightControllerKey.CANCEL_GO_HOME);
    static final DJIKey CANCEL_LANDING = FlightControllerKey.create(FlightControllerKey.CANCEL_LANDING);
    static final DJIKey CELL_VOLTAGES = BatteryKey.create(BatteryKey.CELL_VOLTAGES);
    /**
     * This key comes from RemoteControllerKey, so it reports the controller's own battery, unlike
     * the BatteryKey percentage on the next line.
     */
    static final DJIKey CHARGE_REMAINING = RemoteControllerKey.create(RemoteControllerKey.CHARGE_REMAINING);
    static final DJIKey CHARGE_REMAINING_IN_PERCENT = BatteryKey.create(BatteryKey.CHARGE_REMAINING_IN_PERCENT);
    static final DJIKey COLLISION_AVOIDANCE_ENABLED = FlightControllerKey.create(FlightControllerKey.COLLISION_AVOIDANCE_ENABLED);
    static final DJIKey CUSTOM_BUTTON_1 = RemoteControllerKey.create(RemoteControllerKey.CUSTOM_BUTTON_1);
    static final DJIKey CUSTOM_BUTTON_2 = RemoteControllerKey.create(RemoteControllerKey.CUSTOM_BUTTON_2);
    static final DJIKey CUSTOM_BUTTON_TAGS = RemoteControllerKey.create(RemoteControllerKey.CUSTOM_BUTTON_TAGS);
    static final DJIKey DIGITAL_ZOOM_FACTOR = CameraKey.create(CameraKey.DIGITAL_ZOOM_FACTOR);
    static final DJIKey EXPOSURE_COMPENSATION = CameraKey.create(CameraKey.EXPOSURE_COMPENSATION);
    static final DJIKey EXPOSURE_COMPENSATION_RANGE = CameraKey.create(CameraKey.EXPOSURE_COMPENSATION_RANGE);
    static final DJIKey FOCUS_TARGET = CameraKey.create(CameraKey.FOCUS_TARGET);
    static final DJIKey FORMAT_SD_CARD = CameraKey.create(CameraKey.FORMAT_SD_CARD);
    static final DJIKey GO_HOME_HEIGHT_IN_METERS = FlightControllerKey.create(FlightControllerKey.GO_HOME_HEIGHT_IN_METERS);
    static final DJIKey HD_LIVE_VIEW_ENABLED = CameraKey.create(CameraKey.HD_LIVE_VIEW_ENABLED);
    /**
     * HOME_LOCATION reads the home point as one value, while the two keys after it give its
     * latitude and longitude separately.
     */
    static final DJIKey HOME_LOCATION = FlightControllerKey.create(FlightControllerKey.HOME_LOCATION);
    static final DJIKey HOME_LOCATION_LATITUDE = FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LATITUDE);
    static final DJIKey HOME_LOCATION_LONGITUDE = FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LONGITUDE);
    static final DJIKey ISO = CameraKey.create(CameraKey.ISO);
    static final DJIKey ISO_RANGE = CameraKey.create(CameraKey.ISO_RANGE);
    static final DJIKey IS_DIGITAL_ZOOM_SUPPORTED = CameraKey.create(CameraKey.IS_DIGITAL_ZOOM_SUPPORTED);
    /**
     * The IS_* flight controller and camera keys report boolean state flags.
     */
    static final DJIKey IS_FLYING = FlightControllerKey.create(FlightControllerKey.IS_FLYING);
    static final DJIKey IS_GOING_HOME = FlightControllerKey.create(FlightControllerKey.IS_GOING_HOME);
    static final DJIKey IS_LANDING = FlightControllerKey.create(FlightControllerKey.IS_LANDING);
    static final DJIKey IS_OPTICAL_ZOOM_SUPPORTED = CameraKey.create(CameraKey.IS_OPTICAL_ZOOM_SUPPORTED);
    static final DJIKey IS_RECORDING = CameraKey.create(CameraKey.IS_RECORDING);
    static final DJIKey IS_SHOOTING_PHOTO = CameraKey.create(CameraKey.IS_SHOOTING_PHOTO);
    static final DJIKey IS_VISION_POSITIONING_SENSOR_BEING_USED = FlightControllerKey.create(FlightControllerKey.IS_VISION_POSITIONING_SENSOR_BEING_USED);
    static final DJIKey LOW_BATTERY_WARNING_THRESHOLD = FlightControllerKey.create(FlightControllerKey.LOW_BATTERY_WARNING_THRESHOLD);
    static final DJIKey MAX_FLIGHT_HEIGHT = FlightControllerKey.create(FlightControllerKey.MAX_FLIGHT_HEIGHT);
    /**
     * Camera MODE is the camera's working mode, such as photo or video, not a flight mode.
     */
    static final DJIKey MODE = CameraKey.create(CameraKey.MODE);
    static final DJIKey OPTICAL_ZOOM_FOCAL_LENGTH = CameraKey.create(CameraKey.OPTICAL_ZOOM_FOCAL_LENGTH);
    static final DJIKey OPTICAL_ZOOM_SPEC = CameraKey.create(CameraKey.OPTICAL_ZOOM_SPEC);
    static final DJIKey PHOTO_ASPECT_RATIO = CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO);
    static final DJIKey PHOTO_ASPECT_RATIO_RANGE = CameraKey.create(CameraKey.PHOTO_ASPECT_RATIO_RANGE);
    static final DJIKey PHOTO_FILE_FORMAT = CameraKey.create(CameraKey.PHOTO_FILE_FORMAT);
    static final DJIKey PHOTO_FILE_FORMAT_RANGE = CameraKey.create(CameraKey.PHOTO_FILE_FORMAT_RANGE);
    static final DJIKey PITCH_RANGE_EXTENSION_ENABLED = GimbalKey.create(GimbalKey.PITCH_RANGE_EXTENSION_ENABLED);
    static final DJIKey RESOLUTION_FRAME_RATE = CameraKey.create(CameraKey.RESOLUTION_FRAME_RATE);
    /**
     * ROTATE is a gimbal action that takes rotation parameters, unlike ATTITUDE_IN_DEGREES, which
     * only reports angles.
     */
    static final DJIKey ROTATE = GimbalKey.create(GimbalKey.ROTATE);
    /**
     * Both SD card figures are in megabytes, so remaining divided by total gives the fraction of
     * space that is free.
     */
    static final DJIKey SDCARD_REMAINING_SPACE_IN_MB = CameraKey.create(CameraKey.SDCARD_REMAINING_SPACE_IN_MB);
    static final DJIKey SDCARD_TOTAL_SPACE_IN_MB = CameraKey.create(CameraKey.SDCARD_TOTAL_SPACE_IN_MB);
    /**
     * This key pairs with LOW_BATTERY_WARNING_THRESHOLD; both are flight controller settings, not
     * battery keys.
     */
    static final DJIKey SERIOUS_LOW_BATTERY_WARNING_THRESHOLD = FlightControllerKey.create(FlightControllerKey.SERIOUS_LOW_BATTERY_WARNING_THRESHOLD);
    static final DJIKey SHUTTER_SPEED = CameraKey.create(CameraKey.SHUTTER_SPEED);
    static final DJIKey SHUTTER_SPEED_RANGE = CameraKey.create(CameraKey.SHUTTER_SPEED_RANGE);
    static final DJIKey START_GO_HOME = FlightControllerKey.create(FlightControllerKey.START_GO_HOME);
    static final DJIKey START_LANDING = FlightControllerKey.create(FlightControllerKey.START_LANDING);
    static final DJIKey TEMPERATURE = BatteryKey.create(BatteryKey.TEMPERATURE);
    static final DJIKey VIDEO_RESOLUTION_FRAME_RATE_RANGE = CameraKey.create(CameraKey.VIDEO_RESOLUTION_FRAME_RATE_RANGE);
    static final DJIKey VISION_ASSISTED_POSITIONING_ENABLED = FlightControllerKey.create(FlightControllerKey.VISION_ASSISTED_POSITIONING_ENABLED);
    static final DJIKey VOLTAGE = BatteryKey.create(BatteryKey.VOLTAGE);
    static final DJIKey WHITE_BALANCE = CameraKey.create(CameraKey.WHITE_BALANCE);
    /**
     * The field is named PRESET, but the SDK constant it reads is spelled
     * WHITE_BALANCE_PRESENT_RANGE, so search for both spellings when tracing where it is used.
     */
    static final DJIKey WHITE_BALANCE_PRESET_RANGE = CameraKey.create(CameraKey.WHITE_BALANCE_PRESENT_RANGE);
}
