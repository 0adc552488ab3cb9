/*
 * Stands in for Mapbox's Expected: the outcome of a call, either an error or a value (only the
 * error is read here).
 */
package com.mapbox.bindgen;

public final class Expected<E, V> {
    private final E error;

    public Expected(E error, V value) {
        this.error = error;
    }

    public boolean isError() {
        return error != null;
    }

    public E getError() {
        return error;
    }
}
