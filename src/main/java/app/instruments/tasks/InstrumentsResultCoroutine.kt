/*
 * Passes an instruments result code, its items and an optional message to instrumentsResultTask on
 * the main dispatcher, so the result is always handled on the main thread.
 */
package app.instruments.tasks

import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InstrumentsResultCoroutine(
    private val resultCode: InstrumentsResultCode,
    private val items: List<Any>,
    private val message: String?
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            instrumentsResultTask(resultCode, items, message)
        }
    }
}
