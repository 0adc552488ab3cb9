/*
 * The request BelreBexActivity receives: token, payment mode JSON text and payment mode type name.
 */
package payment

import java.io.Serializable

data class B2bPgV2RequestInternal(val token: String, val paymentMode: String, val paymentModeType: String) : Serializable
