// Stand-in for Google Play services location: the fixes handed to a LocationCallback at once.
package com.google.android.gms.location;

import android.location.Location;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * 位置情報の取得結果。
 */
public final class LocationResult {

    private final List<Location> locations;

    private LocationResult(@NonNull final List<Location> locations) {
        this.locations = Collections.unmodifiableList(locations);
    }

    public static LocationResult create(@NonNull final List<Location> locations) {
        return new LocationResult(locations);
    }

    /**
     * This stub has no getLastLocation, unlike Play services.
     */
    public List<Location> getLocations() {
        return this.locations;
    }
}
