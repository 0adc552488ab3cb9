/*
 * Stands in for the Mapbox Flutter plug-in's SnapshotterInstanceManager: only its loading-error
 * handler, which logs the error.
 */
package com.mapbox.maps.mapbox_maps.snapshot;

import android.util.Log;

import com.mapbox.maps.MapLoadingError;

public final class SnapshotterInstanceManager {
    public static void a(MapLoadingError error) {
        Log.w("Snapshotter", "map loading error: " + error.getMessage());
    }
}
