/*
 * Checks what the SDK can of a new card: the holder name is present, the expiry month is 1-12 and
 * not past, and the number and cvv (which arrive encrypted) are present.
 */
package card

import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import core.Factory
import util.LogUtils
import java.time.YearMonth

interface CardValidationListener {
    fun onValid()

    fun onInvalid(reason: String)
}

object CardValidator {
    @JvmStatic
    fun validate(mode: NewCardPaymentMode, factory: Factory, isExternal: Boolean, listener: CardValidationListener) {
        LogUtils.d("CardValidator", "validating card, external = $isExternal")
        val month = mode.expiryMonth.toIntOrNull()
        val year = mode.expiryYear.toIntOrNull()?.let { if (it < 100) it + 2000 else it }
        val reason = when {
            mode.cardNumber.isBlank() -> "card number missing"
            mode.cvv.isBlank() -> "cvv missing"
            mode.cardHolderName.isBlank() -> "card holder name missing"
            month == null || month !in 1..12 || year == null -> "invalid expiry"
            YearMonth.of(year, month) < YearMonth.now() -> "card expired"
            else -> null
        }
        if (reason == null) listener.onValid() else listener.onInvalid(reason)
    }
}
