// Stands in for Google Play services' LocationRequest: how often updates are wanted.
package com.google.android.gms.location;

public final class LocationRequest {
    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
