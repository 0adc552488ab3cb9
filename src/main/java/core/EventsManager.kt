/*
 * The event sync jobs: the sync that logs and swallows failures (InstrumentsSyncCoroutine's index 6),
 * and the scheduled job that checks the local event limit (index 5) and then repeats that sync on a
 * fixed period.
 */
package core

import app.instruments.tasks.InstrumentsSyncCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.coroutines.coroutineContext

class EventsManager {

    suspend fun syncEvents() = InstrumentsSyncCoroutine(6)()

    /** Replaces a job scheduled by an earlier init. */
    suspend fun scheduleEventsSyncJob() {
        synchronized(EventsManager) {
            scheduled?.cancel()
            scheduled = coroutineContext[Job]
        }
        InstrumentsSyncCoroutine(5)()
        while (true) {
            delay(SYNC_PERIOD_MS)
            syncEvents()
        }
    }

    companion object {
        const val SYNC_PERIOD_MS = 15 * 60 * 1000L
        private var scheduled: Job? = null
    }
}
