/*
 * Stands in for the payment app's side of app-comm: the ContentProvider it exports (authority: its
 * package + ".appcomm"), answering each method from its own state as JSON text under "response".
 */
package paymentapp

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.json.JSONObject

class PaymentAppProvider : ContentProvider() {
    /** Whether the user has a UPI account (account kind 1) in this app. */
    @Volatile
    var hasUpiAccount = false

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val answer = when (method) {
            "accountStatus" -> JSONObject().put("registered", extras?.getInt("kind") == 1 && hasUpiAccount)
            else -> return null
        }
        return Bundle().apply { putString("response", answer.toString()) }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri) = null
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
