// Stand-in for Google Play services location: the status codes of the location settings check.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * 位置情報設定の確認結果の状態コード。
 */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /**
     * The settings are not met and no dialog can change them.
     */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
