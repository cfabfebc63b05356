// Stand-in for Google Play services location: the location client. It hands on to the GPS
// provider of android.location.LocationManager and gives each of its fixes to the callback as a
// LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 位置情報のクライアント。
 */
public class FusedLocationProviderClient {

    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(@NonNull final Context context) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Fixes arrive at the request's interval on the given looper (the calling thread's when null).
     * Requesting again with the same callback replaces its earlier request.
     */
    @SuppressWarnings("MissingPermission")
    public synchronized void requestLocationUpdates(@NonNull final LocationRequest request,
                                                    @NonNull final LocationCallback callback,
                                                    @Nullable final Looper looper) {
        removeLocationUpdates(callback);
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(final Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(final String provider, final int status, final Bundle extras) {
            }

            @Override
            public void onProviderEnabled(final String provider) {
            }

            @Override
            public void onProviderDisabled(final String provider) {
            }
        };
        // Only the GPS provider is used and the priority is ignored, unlike Play services, which
        // fuses providers by priority.
        this.manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
        this.listeners.put(callback, listener);
    }

    public synchronized void removeLocationUpdates(@NonNull final LocationCallback callback) {
        final LocationListener listener = this.listeners.remove(callback);
        if (listener != null) {
            this.manager.removeUpdates(listener);
        }
    }
}
