/*
 * What the host registers with PhonePeUserAccount to hear about saved instruments and linking.
 */
package com.valdano.intent.sdk.api.ppeInstruments.contract

import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

interface PhonePeUserAccountProvider {
    fun onInstrumentsReady(resultCode: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?)

    fun showLinkButton()

    /** reason is null when the user left the consent screen. */
    fun hideLinkButton(reason: LinkButtonHideReason?)

    fun onConsentGiven()
}
