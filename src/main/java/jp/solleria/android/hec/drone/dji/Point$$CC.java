/*
 * Static form of the Point validity check: the point is passed as an argument, and the result
 * matches Point.isValid.
 */
package jp.solleria.android.hec.drone.dji;

public abstract class Point$$CC {
    public static boolean isValid(final Point point) {
	    final double latitude = point.getLatitude();
	    final double longitude = point.getLongitude();
	
	    return -90 < latitude && latitude < 90 && -180 < longitude && longitude < 180 && latitude != 0
	            && longitude != 0;
    }
}
