// Stand-in for the drone SDK: a latitude and longitude.
package dji.common.model;

/**
 * 緯度経度。
 */
public class LocationCoordinate2D {

    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }
}
