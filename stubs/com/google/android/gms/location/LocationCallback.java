// Stands in for Google Play services' LocationCallback: receives the client's location results.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public abstract void onLocationResult(LocationResult result);
}
