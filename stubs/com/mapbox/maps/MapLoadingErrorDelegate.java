/*
 * Stands in for Mapbox's MapLoadingErrorDelegate: where map loading errors are sent.
 */
package com.mapbox.maps;

public interface MapLoadingErrorDelegate {
    void sendMapLoadingError(MapLoadingError error);
}
