/*
 * A coordinate given by latitude and longitude. The default isValid method checks that both values
 * are in range and not zero.
 */
package jp.solleria.android.hec.drone.dji;

/**
 * 点
 */
interface Point {

    /**
     * @return 緯度
     */
    double getLatitude();

    /**
     * @return 経度
     */
    double getLongitude();

    /**
     * 値は正しいか
     *
     * @return 値は正しければ true
     */
    default boolean isValid() {
        final double latitude = getLatitude();
        final double longitude = getLongitude();

        // The bounds are strict and a zero value fails. So (0, 139.7) is invalid, and so is (90,
        // 10), because 90 is not below 90.
        return -90 < latitude && latitude < 90 && -180 < longitude && longitude < 180 && latitude != 0
                && longitude != 0;
    }

}
