package jp.solleria.android.hec;

/**
 * 現在位置の種類
 */
public enum LocationType {
    /**
     * オペレータの自宅
     */
    home,

    /**
     * 無人機
     */
    pilot,
}
