// Stand-in for Google Play services location: what a location client is asked for (priority and
// update interval).
package com.google.android.gms.location;

/**
 * 位置情報の要求。
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Both start at 0 here; Play services starts at balanced priority and a one-hour interval.
     */
    private int priority;
    private long interval;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(final long millis) {
        this.interval = millis;
        return this;
    }

    int getPriority() {
        return this.priority;
    }

    long getInterval() {
        return this.interval;
    }
}
