/*
 * Records a transaction start as an analytics event; failures never reach the caller.
 */
package tracking

import constants.FlowType
import core.AnalyticsTracker
import core.Factory

/**
 * Holds no state; each call turns its arguments into one TRANSACTION_STARTED event.
 */
object TransactionTracker {
    /**
     * Java callers can invoke it as a static method of TransactionTracker.
     */
    @JvmStatic
    fun trackTransactionStarted(
        f: Factory,
        orderId: String,
        targetPackage: String?,
        paymentModeType: String,
        request: String,
        flowType: FlowType,
        source: Int
    ) {
        try {
            val tracker = f.get(AnalyticsTracker::class.java)
            // Each put takes the value first and the key second. A null targetPackage becomes an
            // empty string and source is sent as its decimal text, so every field is sent as a
            // string.
            tracker.sendEvent(
                tracker.createEvent("TRANSACTION_STARTED")
                    .put(orderId, "orderId")
                    .put(targetPackage.orEmpty(), "targetPackage")
                    .put(paymentModeType, "paymentModeType")
                    .put(request, "request")
                    .put(flowType.name, "flowType")
                    .put(source.toString(), "source")
            )
        } catch (e: Exception) {
        }
    }
}
