/*
 * Builds a view model from a request stored in the bundle, runs coroutines on the main dispatcher
 * under one job that is cancelled in onCleared, and exposes a StateStore. A static helper turns a
 * JSON payload into a NewCardPaymentMode.
 */
package app.belrebex

import android.os.Bundle
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NewCardPaymentMode
import payment.B2bPgV2RequestInternal as BelreBexV2RequestInternal
import core.Factory as ViewModelFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject
import state.StateStore

class BelreBexViewModel(objectFactory: ViewModelFactory, bundle: Bundle?) : BaseViewModel(objectFactory, bundle) {

    /**
     * The bundle must carry a BelreBexV2RequestInternal under the "request" key.
     */
    private var request = bundle?.getSerializable("request") as BelreBexV2RequestInternal

    private val job = Job()
    /**
     * Every coroutine launched here is a child of job, so cancelling job stops them all.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    val stateStore = StateStore()

    override fun onCleared() {
        job.cancel()
    }

    companion object {
        // Reads the card details and merchant user id out of the JSON payload.
        @JvmStatic
        fun parseNewCardPaymentMode(jsonString: String, sourceType: String, entityId: Long?): NewCardPaymentMode {
            val rootJson = JSONObject(jsonString)
            val cardDetailsJson = rootJson.optString("cardDetails")
            // optString gives nested objects back as JSON text, so cardDetails parses whether it
            // is an object or a JSON string; a missing key yields "" and JSONObject throws.
            val cardObj = JSONObject(cardDetailsJson)
            val encryptedCardNumber = cardObj.optString("cardNumber")
            val encryptedCvv = cardObj.optString("cvv")
            val cardHolderName = cardObj.optString("cardHolderName")
            val expiryJson = cardObj.optString("expiry")
            val expiryObj = JSONObject(expiryJson)
            val expiryMonth = expiryObj.optString("month")
            val expiryYear = expiryObj.optString("year")
            val merchantUserId = rootJson.optString("merchantUserId")

            // Argument order follows the constructor: number, holder name, cvv, month, year, user
            // id, entity id, source type.
            return NewCardPaymentMode(
                encryptedCardNumber,
                cardHolderName,
                encryptedCvv,
                expiryMonth,
                expiryYear,
                merchantUserId,
                entityId,
                sourceType
            )
        }
    }
}
