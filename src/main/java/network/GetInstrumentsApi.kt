/*
 * The saved-instruments call, on the IO dispatcher so that a caller's time-out can cut it off.
 */
package network

import app.instruments.tasks.InstrumentsFetchCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetInstrumentsApi {
    suspend fun fetch(token: String) = withContext(Dispatchers.IO) { InstrumentsFetchCoroutine(token)() }
}
