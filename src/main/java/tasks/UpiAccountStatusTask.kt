/*
 * Asks the payment app over app-comm whether the user has an account of the given kind (1: UPI);
 * a yes is remembered in the SDK prefs (Sdk.isRegistered).
 */
package tasks

import android.os.Bundle
import app.storage.PreferencesAccess
import core.AppCommRequest
import core.Factory
import core.Sdk
import org.json.JSONObject

class UpiAccountStatusTask(factory: Factory, private val kind: Int) : SdkTask<Boolean>, AppCommRequest {
    override val method = "accountStatus"

    override fun extras() = Bundle().apply { putInt("kind", kind) }

    override fun run(factory: Factory): Boolean {
        var registered = false
        Sdk.post(factory, this) { answer ->
            registered = try {
                JSONObject(answer ?: "").optBoolean("registered")
            } catch (e: Exception) {
                false
            }
        }
        if (registered) {
            factory.get(PreferencesAccess::class.java).getPreferences().edit().putBoolean(Sdk.KEY_REGISTERED, true).apply()
        }
        return registered
    }
}
