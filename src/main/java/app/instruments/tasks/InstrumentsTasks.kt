/*
 * The host callbacks the instrument coroutines run on the main thread, handed to the registered
 * provider as PhonePeUserAccount's own callbacks are.
 */
package app.instruments.tasks

import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

internal fun instrumentsResultTask(resultCode: InstrumentsResultCode, items: List<Any>, message: String?) =
    PhonePeUserAccount.phonePeUserAccountProvider?.onInstrumentsReady(resultCode, items.filterIsInstance<Instrument>(), message)

internal fun hideLinkButtonTask(reason: LinkButtonHideReason) =
    PhonePeUserAccount.phonePeUserAccountProvider?.hideLinkButton(reason)

/** 0: showLinkButton, 1: onConsentGiven, 2: hideLinkButton(null). */
internal class EventsTask(private val index: Int) {
    suspend operator fun invoke() {
        val provider = PhonePeUserAccount.phonePeUserAccountProvider ?: return
        when (index) {
            0 -> provider.showLinkButton()
            1 -> provider.onConsentGiven()
            else -> provider.hideLinkButton(null)
        }
    }
}
