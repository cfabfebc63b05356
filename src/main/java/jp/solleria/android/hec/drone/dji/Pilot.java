package jp.solleria.android.hec.drone.dji;

/**
 * パイロット
 */
final class Pilot extends BasePoint {

    /**
     * コンストラクタ
     *
     * @param latitude  緯度
     * @param longitude 経度
     */
    Pilot(final double latitude, final double longitude) {
        // This only stores coordinates; validity is judged by Point.isValid.
        super(latitude, longitude);
    }

}
