/*
 * Immutable latitude/longitude pair with value equality, so two points are equal only when they
 * are the same concrete class and have identical coordinates.
 */
package jp.solleria.android.hec.drone.dji;

/**
 * 空間上の位置を表す抽象クラス
 *
 */
abstract class BasePoint implements Point {

    private final double latitude;
    private final double longitude;

    BasePoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing runtime classes keeps different point kinds with the same coordinates unequal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BasePoint basePoint = (BasePoint) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the bit-based hashCode below.
        return Double.compare(basePoint.latitude, latitude) == 0 && Double.compare(basePoint.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(latitude);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + latitude + "," + longitude + ")";
    }
}
