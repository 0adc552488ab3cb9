/*
 * Stands in for Mapbox's MapLoadingError: what failed to load, and why.
 */
package com.mapbox.maps;

public final class MapLoadingError {
    private final String message;

    public MapLoadingError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
