/*
 * Holds an altitude and a direction on top of the latitude and longitude passed to BasePoint, with
 * value equality that extends BasePoint's own equals and hashCode. Both added fields are final.
 * equals compares the doubles with Double.compare and hashCode hashes their bit patterns, so the
 * two stay consistent: NaN equals NaN, and 0.0 differs from -0.0.
 */
package jp.solleria.android.hec.drone.dji;

class Drone extends BasePoint {

    private final double altitude;
    private final double direction;

    Drone(double latitude, double longitude, double altitude, double direction) {
        super(latitude, longitude);
        this.altitude = altitude;
        this.direction = direction;
    }

    double getAltitude() {
        return altitude;
    }

    double getDirection() {
        return direction;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain Drone.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        Drone drone = (Drone) o;

        if (Double.compare(drone.altitude, altitude) != 0) {
            return false;
        }
        return Double.compare(drone.direction, direction) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        long temp;
        temp = Double.doubleToLongBits(altitude);
        // Folds the 64-bit pattern into an int the same way Double.hashCode does, then mixes it in
        // with the usual factor of 31.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(direction);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Prints the simple class name and the four values in the order latitude, longitude,
        // altitude, direction.
        return getClass().getSimpleName() + "(" + getLatitude() + "," + getLongitude() + "," + altitude + "," +
                direction + ")";
    }

}
