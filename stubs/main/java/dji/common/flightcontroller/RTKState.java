// Stand-in for the drone SDK: the state the RTK reports (fix, positions, heading, satellites).
package dji.common.flightcontroller;

import dji.common.error.DJIError;
import dji.common.model.LocationCoordinate2D;

/**
 * RTK の状態。
 */
public class RTKState {

    /** Receivers: the aircraft's two antennas, then the base station. */
    public static final int MOBILE_1 = 0, MOBILE_2 = 1, BASE_STATION = 2;
    /** Satellite systems. */
    public static final int GPS = 0, BEIDOU = 1, GLONASS = 2;

    private final boolean rtkEnabled;
    private final DJIError error;
    private final PositioningSolution positioningSolution;
    private final boolean headingValid;
    private final float fusionHeading;
    private final LocationCoordinate2D fusionMobileStationLocation;
    private final float fusionMobileStationAltitude;
    private final float mobileStationAltitude;
    private final LocationCoordinate2D baseStationLocation;
    private final float baseStationAltitude;
    private final ReceiverInfo[][] receivers;

    /**
     * @param receivers each receiver's info, indexed [receiver][satellite system]
     */
    public RTKState(boolean rtkEnabled, DJIError error, PositioningSolution positioningSolution,
                    boolean headingValid, float fusionHeading,
                    LocationCoordinate2D fusionMobileStationLocation, float fusionMobileStationAltitude,
                    float mobileStationAltitude, LocationCoordinate2D baseStationLocation,
                    float baseStationAltitude, ReceiverInfo[][] receivers) {
        this.rtkEnabled = rtkEnabled;
        this.error = error;
        this.positioningSolution = positioningSolution;
        this.headingValid = headingValid;
        this.fusionHeading = fusionHeading;
        this.fusionMobileStationLocation = fusionMobileStationLocation;
        this.fusionMobileStationAltitude = fusionMobileStationAltitude;
        this.mobileStationAltitude = mobileStationAltitude;
        this.baseStationLocation = baseStationLocation;
        this.baseStationAltitude = baseStationAltitude;
        this.receivers = receivers;
    }

    public boolean isRTKEnabled() {
        return this.rtkEnabled;
    }

    public DJIError getError() {
        return this.error;
    }

    public PositioningSolution getPositioningSolution() {
        return this.positioningSolution;
    }

    public boolean isHeadingValid() {
        return this.headingValid;
    }

    public float getFusionHeading() {
        return this.fusionHeading;
    }

    public LocationCoordinate2D getFusionMobileStationLocation() {
        return this.fusionMobileStationLocation;
    }

    public float getFusionMobileStationAltitude() {
        return this.fusionMobileStationAltitude;
    }

    public float getMobileStationAltitude() {
        return this.mobileStationAltitude;
    }

    public LocationCoordinate2D getBaseStationLocation() {
        return this.baseStationLocation;
    }

    public float getBaseStationAltitude() {
        return this.baseStationAltitude;
    }

    public ReceiverInfo getMobileStationReceiver1GPSInfo() {
        return this.receivers[MOBILE_1][GPS];
    }

    public ReceiverInfo getMobileStationReceiver2GPSInfo() {
        return this.receivers[MOBILE_2][GPS];
    }

    public ReceiverInfo getBaseStationReceiverGPSInfo() {
        return this.receivers[BASE_STATION][GPS];
    }

    public ReceiverInfo getMobileStationReceiver1BeiDouInfo() {
        return this.receivers[MOBILE_1][BEIDOU];
    }

    public ReceiverInfo getMobileStationReceiver2BeiDouInfo() {
        return this.receivers[MOBILE_2][BEIDOU];
    }

    public ReceiverInfo getBaseStationReceiverBeiDouInfo() {
        return this.receivers[BASE_STATION][BEIDOU];
    }

    public ReceiverInfo getMobileStationReceiver1GLONASSInfo() {
        return this.receivers[MOBILE_1][GLONASS];
    }

    public ReceiverInfo getMobileStationReceiver2GLONASSInfo() {
        return this.receivers[MOBILE_2][GLONASS];
    }

    public ReceiverInfo getBaseStationReceiverGLONASSInfo() {
        return this.receivers[BASE_STATION][GLONASS];
    }

    /**
     * 受信機の一衛星系の受信状況。
     */
    public static class ReceiverInfo {

        private final boolean constellationSupported;
        private final int satelliteCount;

        public ReceiverInfo(boolean constellationSupported, int satelliteCount) {
            this.constellationSupported = constellationSupported;
            this.satelliteCount = satelliteCount;
        }

        public boolean isConstellationSupported() {
            return this.constellationSupported;
        }

        public int getSatelliteCount() {
            return this.satelliteCount;
        }
    }
}
