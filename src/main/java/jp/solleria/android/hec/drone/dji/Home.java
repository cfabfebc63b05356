package jp.solleria.android.hec.drone.dji;

/**
 * ホームの位置を表す。
 */
final class Home extends BasePoint {

    /**
     * 初期化する。
     *
     * @param latitude  緯度 [deg]
     * @param longitude 経度 [deg]
     */
    Home(double latitude, double longitude) {
        // Only names the point kind. The coordinates are stored by BasePoint.
        super(latitude, longitude);
    }

}
