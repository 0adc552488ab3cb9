// Stands in for the Mapbox Flutter plug-in's offline controllers.
package com.mapbox.maps.mapbox_maps.offline

import com.mapbox.common.TileRegionEstimateProgress
import com.mapbox.common.TileRegionLoadProgress
import com.mapbox.maps.StylePackLoadProgress

/** Keeps the latest load progress of each style pack. */
class OfflineController {
    val progress = mutableMapOf<String, StylePackLoadProgress>()

    companion object {
        fun i(controller: OfflineController, styleUri: String, progress: StylePackLoadProgress) {
            controller.progress[styleUri] = progress
        }
    }
}

/** Keeps the latest load and estimate progress of each tile region. */
class TileStoreController {
    val progress = mutableMapOf<String, Any>()

    companion object {
        fun r(controller: TileStoreController, regionId: String, progress: TileRegionLoadProgress) {
            controller.progress[regionId] = progress
        }

        fun s(controller: TileStoreController, regionId: String, progress: TileRegionEstimateProgress) {
            controller.progress[regionId] = progress
        }
    }
}
