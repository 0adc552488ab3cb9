/*
 * The small types of the SDK's entry points: the API marker, the init failure, UPI app info, the
 * callbacks and the user validity status strings.
 */
package com.valdano.intent.sdk.api

/** Marks a method merchants call. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class MerchantAPI

class PhonePeInitException(message: String) : Exception(message)

data class UPIApplicationInfo(val packageName: String, val applicationName: String, val version: Long)

fun interface ShowPhonePeCallback {
    fun onResponse(show: Boolean)
}

fun interface UserValidityCallback {
    fun onResponse(status: String)
}

object UserValidityStatus {
    const val VALID = "VALID"
    const val INVALID = "INVALID"

    @JvmStatic
    fun getValidityStatus(isValid: Boolean) = if (isValid) VALID else INVALID
}
