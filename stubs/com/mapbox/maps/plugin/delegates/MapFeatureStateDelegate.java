/*
 * Stands in for Mapbox's MapFeatureStateDelegate: only the default callbacks of its set, remove
 * and reset calls (a, b, c), which log a failed outcome.
 */
package com.mapbox.maps.plugin.delegates;

import android.util.Log;

import com.mapbox.bindgen.Expected;

public interface MapFeatureStateDelegate {
    final class DefaultImpls {
        public static void a(Expected<String, ?> result) {
            report("set", result);
        }

        public static void b(Expected<String, ?> result) {
            report("remove", result);
        }

        public static void c(Expected<String, ?> result) {
            report("reset", result);
        }

        private static void report(String operation, Expected<String, ?> result) {
            if (result.isError()) {
                Log.w("MapFeatureState", operation + " feature state failed: " + result.getError());
            }
        }
    }
}
