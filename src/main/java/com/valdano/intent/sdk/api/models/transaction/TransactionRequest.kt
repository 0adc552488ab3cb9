/*
 * A payment to start: the merchant's order id, the order token and how to pay.
 */
package com.valdano.intent.sdk.api.models.transaction

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode

data class TransactionRequest(val orderId: String, val token: String, val paymentMode: PaymentMode)
