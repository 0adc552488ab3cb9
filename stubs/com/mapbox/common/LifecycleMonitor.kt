// Stands in for the Mapbox common library's lifecycle monitor and tile region progress types.
package com.mapbox.common

enum class LifecycleMonitoringState { STARTED, RESUMED, PAUSED, STOPPED }

object LifecycleMonitorAndroid {
    fun interface Observer {
        fun onLifecycleStateChanged(state: LifecycleMonitoringState, id: String)
    }

    /** Tells the observer that is [entry]'s key the new state. */
    fun d(entry: Map.Entry<*, *>, state: LifecycleMonitoringState, id: String) =
        (entry.key as Observer).onLifecycleStateChanged(state, id)
}

class TileRegionLoadProgress

class TileRegionEstimateProgress
