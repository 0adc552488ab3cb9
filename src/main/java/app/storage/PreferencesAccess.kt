/*
 * The SDK's one SharedPreferences file: events, config flags and the registration flag.
 */
package app.storage

import android.content.Context
import android.content.SharedPreferences
import core.Factory

class PreferencesAccess {
    fun getPreferences(): SharedPreferences =
        Factory.context!!.getSharedPreferences("valdano_sdk", Context.MODE_PRIVATE)

    fun getSharedPreferences() = getPreferences()

    fun prefs() = getPreferences()
}
