/*
 * Stands in for the payment app's side of app-comm: the ContentProvider it exports (authority: its
 * package + ".appcomm"), answering each method from its own state as JSON text under "response";
 * and its consent screen's outcome (consent), which tells the backend the user consented.
 */
package paymentapp

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.util.SdkUtils
import org.json.JSONObject

class PaymentAppProvider : ContentProvider() {
    /** Whether the user has a UPI account (account kind 1) in this app. */
    @Volatile
    var hasUpiAccount = false

    /** The most this app pays in one click, by sub-entity. */
    val oneClickLimits = mutableMapOf<String, Long>()

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val answer = when (method) {
            "accountStatus" -> JSONObject().put("registered", extras?.getInt("kind") == 1 && hasUpiAccount)
            // bit 4: the amount is within the limit
            "oneClickStatus" -> JSONObject().put("response",
                if (extras!!.getLong("amount") <= (oneClickLimits[extras.getString("subEntityId")] ?: -1)) 4 else 0)
            else -> return null
        }
        return Bundle().apply { putString("response", answer.toString()) }
    }

    /** The user consents to the link: the backend is told, its status goes back as "Status". */
    fun consent(baseUrl: String, link: Uri): Intent {
        val body = JSONObject().put("token", link.getQueryParameter("token")).toString()
        val response = SdkUtils.post(emptyMap(), "$baseUrl/apis/pg/payments/v2/sdk/consent", body, emptyMap())
        return Intent().putExtra("Status", if (response?.code == 200) JSONObject(response.body).getString("status") else "FAILED")
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
