/*
 * The event sync jobs: a sync that logs and swallows failures, and the scheduled job that checks
 * the local event limit and then repeats that sync on a fixed period.
 *
 * These are the steps of InstrumentsSyncCoroutine's indexes 5 and 6 (app/instruments/tasks); they
 * stand here until that file is built with the SDK, then syncEvents becomes
 * InstrumentsSyncCoroutine(6)() and checkEventSizeLimit InstrumentsSyncCoroutine(5)().
 */
package core

import app.storage.PreferencesAccess
import app.util.SdkUtils
import common.ConfigStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

class EventsManager(private val factory: Factory) {

    suspend fun syncEvents() {
        try {
            SdkUtils.log(null, "PpeInternal", "syncing events")
            factory.get(AnalyticsTracker::class.java).syncEvents()
        } catch (e: Exception) {
            SdkUtils.log(e, "PpeInternal", "failure in event api")
        }
    }

    /** Replaces a job scheduled by an earlier init. */
    suspend fun scheduleEventsSyncJob() {
        synchronized(EventsManager) {
            scheduled?.cancel()
            scheduled = coroutineContext[Job]
        }
        checkEventSizeLimit()
        while (true) {
            delay(SYNC_PERIOD_MS)
            syncEvents()
        }
    }

    /** Past the configured limit the SDK prefs are cleared and SDK_EVENTS_FLUSHED is logged. */
    private fun checkEventSizeLimit() {
        Sdk.ensureInitialized()
        try {
            val prefs = factory.get(PreferencesAccess::class.java).getPreferences()
            val events = prefs.getString(AnalyticsTracker.KEY_EVENTS, null)
            if (events.isNullOrBlank()) return
            val limit = factory.get(ConfigStore::class.java).storage.getPreferences()
                .getLong("event_local_event_size_limit", 100L)
            if (events.split(AnalyticsTracker.SEPARATOR).size > limit) {
                SdkUtils.log(null, "PpeInternal", "flushing all events")
                prefs.edit().clear().commit()
                try {
                    val tracker = factory.get(AnalyticsTracker::class.java)
                    tracker.logEvent(tracker.createEvent("SDK_EVENTS_FLUSHED"))
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
            SdkUtils.log(e, "PpeInternal", "failure while checking local event size limit")
        }
    }

    companion object {
        const val SYNC_PERIOD_MS = 15 * 60 * 1000L
        private var scheduled: Job? = null
    }
}
