/*
 * The saved-instruments answer's kinds, named by its "type" field.
 */
package com.valdano.intent.sdk.network.models.getInstruments

class GetInstrumentsResponseNetwork {
    enum class Type { CONSENT_INTENT, SAVED_INSTRUMENTS, UNKNOWN }
}
