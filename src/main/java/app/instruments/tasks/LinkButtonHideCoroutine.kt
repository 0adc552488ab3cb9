/*
 * Switches to the main dispatcher and hides the link button for the given reason.
 */
package app.instruments.tasks

import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LinkButtonHideCoroutine(private val reason: LinkButtonHideReason) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            hideLinkButtonTask(reason)
        }
    }
}
