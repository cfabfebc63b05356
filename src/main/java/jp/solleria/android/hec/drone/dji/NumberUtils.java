package jp.solleria.android.hec.drone.dji;

/**
 * 数ユーティリティ
 */
final class NumberUtils {

    /**
     * 有限な実数か調べる。
     *
     * @param n 数
     * @return 有限な実数なら true
     */
    static boolean isFinite(double n) {
        // False for NaN and for positive or negative infinity. True for every other value,
        // including zero.
        return !Double.isNaN(n) && !Double.isInfinite(n);
    }

    /**
     * 有限な実数か調べる。
     *
     * @param n 数
     * @return 有限な実数なら true
     */
    static boolean isFinite(float n) {
        return !Float.isNaN(n) && !Float.isInfinite(n);
    }

}
