/*
 * The saved-instruments call, run as its own IO job that the fetch awaits, so that a caller's
 * time-out can cut it off: the wait returns at once and the blocking call ends on its own.
 */
package network

import app.instruments.tasks.InstrumentsFetchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class GetInstrumentsApi {
    suspend fun fetch(token: String) = CoroutineScope(Dispatchers.IO).async { InstrumentsFetchCoroutine(token)() }.await()
}
