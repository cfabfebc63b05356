// Stand-in for Google Play services location: the location requests whose settings are checked.
package com.google.android.gms.location;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 設定確認の要求。
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> requests;

    private LocationSettingsRequest(@NonNull final List<LocationRequest> requests) {
        this.requests = requests;
    }

    boolean needsHighAccuracy() {
        for (final LocationRequest request : this.requests) {
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                return true;
            }
        }
        return false;
    }

    public static final class Builder {

        private final List<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(@NonNull final LocationRequest request) {
            this.requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(this.requests));
        }
    }
}
