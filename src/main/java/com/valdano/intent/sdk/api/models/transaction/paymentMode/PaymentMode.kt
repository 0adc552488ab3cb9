/*
 * How a payment is made: the type (its name is sent) and the mode's JSON.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * The constant's name is sent as the JSON "type", so renaming a constant changes what the backend
 * receives.
 */
enum class PaymentModeType { PAY_PAGE, PPE_INTENT, UPI_INTENT, NEW_CARD }

abstract class PaymentMode(val type: PaymentModeType) : Serializable {
    /**
     * The base object holds only "type", and each subclass adds its fields to that same object.
     * PayPagePaymentMode therefore sends just {"type":"PAY_PAGE"}.
     */
    open fun getJsonRepresentation(): JSONObject? = JSONObject().put("type", type.name)
}

/**
 * As a Serializable data object, it deserializes back to this one instance.
 */
data object PayPagePaymentMode : PaymentMode(PaymentModeType.PAY_PAGE)

/** instrumentConstraints: the instrument types allowed; left out of the JSON when empty. */
data class PpeIntentPaymentMode(val oneClickPay: Boolean = false, val instrumentConstraints: List<String> = emptyList()) :
    PaymentMode(PaymentModeType.PPE_INTENT) {
    /**
     * The base never returns null, so !! holds here. JSONObject.put with null removes the key, so
     * an empty list leaves "instrumentConstraints" out. listOf("UPI") gives ["UPI"].
     */
    override fun getJsonRepresentation() = super.getJsonRepresentation()!!
        .put("oneClickPay", oneClickPay)
        .put("instrumentConstraints", if (instrumentConstraints.isEmpty()) null else JSONArray(instrumentConstraints))
}

data class UpiIntentPaymentMode(val targetApp: String) : PaymentMode(PaymentModeType.UPI_INTENT) {
    /**
     * The result is, for example, {"type":"UPI_INTENT","targetApp":<targetApp>}.
     */
    override fun getJsonRepresentation() = super.getJsonRepresentation()!!.put("targetApp", targetApp)
}

/** The card number and cvv arrive encrypted. */
data class NewCardPaymentMode(
    val cardNumber: String,
    val cardHolderName: String,
    val cvv: String,
    val expiryMonth: String,
    val expiryYear: String,
    val merchantUserId: String,
    val entityId: Long?,
    val sourceType: String
) : PaymentMode(PaymentModeType.NEW_CARD) {
    /**
     * Card fields are nested under "cardDetails" as given, with the expiry month and year kept as
     * strings. A null entityId drops that key from the top level.
     */
    override fun getJsonRepresentation() = super.getJsonRepresentation()!!
        .put(
            "cardDetails", JSONObject()
                .put("cardNumber", cardNumber)
                .put("cardHolderName", cardHolderName)
                .put("cvv", cvv)
                .put("expiry", JSONObject().put("month", expiryMonth).put("year", expiryYear))
        )
        .put("merchantUserId", merchantUserId)
        .put("entityId", entityId)
        .put("sourceType", sourceType)
}
