// Stands in for MapLibre's offline manager, its regions and the helpers that answer their callbacks.
package org.maplibre.android.offline

class OfflineManager {
    interface CreateOfflineRegionCallback {
        fun onCreate(region: OfflineRegion)
        fun onError(error: String)
    }

    interface GetOfflineRegionCallback {
        fun onRegion(region: OfflineRegion)
        fun onError(error: String)
    }

    interface ListOfflineRegionsCallback {
        fun onList(regions: Array<OfflineRegion>)
        fun onError(error: String)
    }

    interface MergeOfflineRegionsCallback {
        fun onMerge(regions: Array<OfflineRegion>)
        fun onError(error: String)
    }
}

class OfflineRegion {
    /**
     * This stub's delete callback has only onError, while MapLibre's OfflineRegionDeleteCallback
     * also has onDelete(), so nothing here can report a successful delete.
     */
    interface OfflineRegionDeleteCallback {
        fun onError(error: String)
    }
}

object `OfflineManager$createOfflineRegion$1` {
    fun a(manager: OfflineManager, callback: OfflineManager.CreateOfflineRegionCallback, error: String) = callback.onError(error)
    fun b(manager: OfflineManager, callback: OfflineManager.CreateOfflineRegionCallback, region: OfflineRegion) = callback.onCreate(region)
}

object `OfflineManager$getOfflineRegion$1` {
    fun a(manager: OfflineManager, callback: OfflineManager.GetOfflineRegionCallback, region: OfflineRegion) = callback.onRegion(region)
    fun c(manager: OfflineManager, callback: OfflineManager.GetOfflineRegionCallback, error: String) = callback.onError(error)
}

object `OfflineManager$listOfflineRegions$1` {
    fun a(manager: OfflineManager, callback: OfflineManager.ListOfflineRegionsCallback, regions: Array<OfflineRegion>) = callback.onList(regions)
    fun b(manager: OfflineManager, callback: OfflineManager.ListOfflineRegionsCallback, error: String) = callback.onError(error)
}

object `OfflineManager$mergeOfflineDatabaseFiles$1` {
    fun a(manager: OfflineManager, callback: OfflineManager.MergeOfflineRegionsCallback, regions: Array<OfflineRegion>) = callback.onMerge(regions)
    fun b(manager: OfflineManager, callback: OfflineManager.MergeOfflineRegionsCallback, error: String) = callback.onError(error)
}

object `OfflineRegion$delete$1` {
    fun b(region: OfflineRegion, callback: OfflineRegion.OfflineRegionDeleteCallback, error: String) = callback.onError(error)
}
