// Stand-in for Google Play services location: receives the fixes of a location client.
package com.google.android.gms.location;

/**
 * 位置情報の受け取り手。
 */
public abstract class LocationCallback {

    /**
     * This stub has no onLocationAvailability, unlike Play services.
     */
    public void onLocationResult(final LocationResult result) {
    }
}
