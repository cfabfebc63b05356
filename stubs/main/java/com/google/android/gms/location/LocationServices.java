// Stand-in for Google Play services location (served on phones by the Play services app, absent
// under Robolectric): the entry point to the settings check and the location client, both of
// which hand on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * 位置情報サービスの入口。
 */
public final class LocationServices {

    private LocationServices() {
    }

    public static SettingsClient getSettingsClient(@NonNull final Context context) {
        return new SettingsClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull final Context context) {
        return new FusedLocationProviderClient(context);
    }
}
