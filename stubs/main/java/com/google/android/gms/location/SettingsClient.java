// Stand-in for Google Play services location: the location settings check. The GPS provider of
// android.location.LocationManager stands for high accuracy; when it is off, the resolution opens
// the system location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * 位置情報の設定を確認するクライアント。
 */
public class SettingsClient {

    private final Context context;

    SettingsClient(@NonNull final Context context) {
        this.context = context;
    }

    /**
     * Succeeds when no request asks for high accuracy or the GPS provider is enabled; otherwise
     * fails with a ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the system
     * location settings.
     */
    public Task<Void> checkLocationSettings(@NonNull final LocationSettingsRequest request) {
        final LocationManager manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        if (!request.needsHighAccuracy() || manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The task is already complete when returned; in Play services it completes later,
            // after the service answers.
            return Tasks.forResult(null);
        }
        final PendingIntent settings = PendingIntent.getActivity(this.context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        return Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS provider is disabled", settings)));
    }
}
