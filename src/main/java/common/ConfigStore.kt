/*
 * The merchant's config flags, kept in the SDK prefs by ConfigSyncTask.
 */
package common

import app.storage.PreferencesAccess
import core.Factory
import tasks.ConfigSyncTask

class ConfigStore(private val factory: Factory) {
    val storage = PreferencesAccess()

    val settings get() = storage

    /** Fetches the config now. */
    fun refresh() = ConfigSyncTask.run(factory)
}
