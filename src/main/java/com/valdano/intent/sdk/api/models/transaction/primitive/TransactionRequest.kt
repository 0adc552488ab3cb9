/*
 * A payment to start as a UPI intent to one app.
 */
package com.valdano.intent.sdk.api.models.transaction.primitive

data class TransactionRequest(val orderId: String, val token: String, val targetAppPackageName: String)
