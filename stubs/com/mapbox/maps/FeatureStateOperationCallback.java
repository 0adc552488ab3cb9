/*
 * Stands in for Mapbox's FeatureStateOperationCallback: told the outcome of a feature-state change.
 */
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

public interface FeatureStateOperationCallback {
    void run(Expected<String, ?> result);
}
