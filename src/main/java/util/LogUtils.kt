/*
 * Logging, plus the tracking and intent building of the primitive-request transaction form.
 */
package util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest
import com.valdano.intent.sdk.ui.belreBex.BelreBexActivity
import constants.FlowType
import core.Factory
import logging.Logger
import payment.B2bPgV2RequestInternal
import tracking.TransactionTracker

object LogUtils {
    /** Disabled until init replaces it. */
    @JvmStatic
    @Volatile
    var logger = Logger(false)

    @JvmStatic
    fun d(tag: String, message: String) = Logger.d(null, tag, message)

    /** A primitive request is a UPI intent to its target app (source 3). */
    @JvmStatic
    fun trackTransaction(f: Factory, request: TransactionRequest) {
        TransactionTracker.trackTransactionStarted(
            f, request.orderId, request.targetAppPackageName, mode(request).type.name, request.toString(),
            FlowType.PG_PAY_V2, 3
        )
    }

    /** The BelreBexActivity intent with the extras and flags the full-request form builds. */
    @JvmStatic
    fun prepareIntent(context: Context, f: Factory, request: TransactionRequest, showLoader: Boolean): Intent {
        val mode = mode(request)
        val bundle = Bundle().apply {
            putParcelable("data_factory", f)
            putSerializable(
                "request",
                B2bPgV2RequestInternal(request.token, mode.getJsonRepresentation().toString(), mode.type.name)
            )
            putString("openIntentWithApp", request.targetAppPackageName)
            putBoolean("show_loader_on_launch", showLoader)
        }
        return Intent(context, BelreBexActivity::class.java).apply {
            putExtras(bundle)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
    }

    private fun mode(request: TransactionRequest) = UpiIntentPaymentMode(request.targetAppPackageName)
}
