/*
 * Stands in for Mapbox's Expected: the outcome of a call, either an error or a value.
 */
package com.mapbox.bindgen;

public final class Expected<E, V> {
    private final E error;
    private final V value;

    public Expected(E error, V value) {
        this.error = error;
        this.value = value;
    }

    public boolean isError() {
        return error != null;
    }

    public E getError() {
        return error;
    }

    public V getValue() {
        return value;
    }
}
