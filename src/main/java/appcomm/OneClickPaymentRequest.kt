/*
 * Asks the payment app whether it can pay the amount in one click for the sub-entity; its answer's
 * "response" carries the bits (4: within its limit).
 */
package appcomm

import android.os.Bundle
import core.AppCommRequest
import core.Factory

class OneClickPaymentRequest(factory: Factory, private val subEntityId: String, private val amount: Long) : AppCommRequest {
    override val method = "oneClickStatus"

    override fun extras() = Bundle().apply {
        putString("subEntityId", subEntityId)
        putLong("amount", amount)
    }
}
