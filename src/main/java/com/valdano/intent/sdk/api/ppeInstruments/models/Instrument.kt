/*
 * One saved instrument as the host receives it, and the result codes and hide reasons of the
 * saved-instruments callbacks.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

data class Instrument(
    private val type: String,
    val title: String,
    val subTitle: String?,
    val logoUrl: String,
    private val available: Boolean,
    val priority: Int,
    val networkLogoUrl: String?,
    val bankCode: String?,
    val id: String?,
    val metaInfo: Any?,
    val subType: String?
) {
    fun getType() = type

    fun isAvailable() = available

    fun updateAvailability(available: Boolean) = copy(available = available)
}

enum class InstrumentsResultCode {
    SUCCESS, SDK_INIT_NOT_CALLED, INVALID_TOKEN, APP_NOT_INSTALLED, FEATURE_NOT_ENABLED, NETWORK_UNAVAILABLE,
    OLD_APP, DUPLICATE_INTENT_LAUNCH, INVALID_API_RESPONSE, API_TIME_OUT, APP_COMM_FAILED
}

enum class LinkButtonHideReason {
    CONSENT_GRANTED, CONSENT_LIMIT_BREACHED, INVALID_CONSENT_URL, PPE_APP_NOT_FOUND_TO_HANDLE_INTENT
}
