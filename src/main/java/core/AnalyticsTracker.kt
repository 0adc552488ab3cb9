/*
 * Analytics and the SDK's event log: each sent event is appended as JSON text to one string in the
 * SDK prefs (entries joined by "@%#"); syncEvents posts the stored events to the backend and
 * removes the ones it sent.
 */
package core

import app.api.SdkApi
import app.client.NetworkClientProvider
import app.storage.PreferencesAccess
import app.util.SdkUtils
import org.json.JSONArray
import org.json.JSONObject

class AnalyticsTracker(val objectFactory: Factory) {

    class Event(val name: String) {
        val params = LinkedHashMap<String, String>()

        fun put(value: String, key: String): Event {
            params[key] = value
            return this
        }

        fun putParam(value: String, key: String) = put(value, key)
    }

    fun createEvent(name: String) = Event(name)

    fun sendEvent(event: Event) {
        val json = JSONObject(event.params)
            .put("eventName", event.name)
            .put("time", System.currentTimeMillis())
            .toString()
        synchronized(LOCK) {
            val stored = prefs().getString(KEY_EVENTS, null)
            prefs().edit().putString(KEY_EVENTS, if (stored.isNullOrEmpty()) json else stored + SEPARATOR + json).commit()
        }
    }

    fun send(event: Event) = sendEvent(event)

    fun logEvent(event: Event) = sendEvent(event)

    /**
     * Posts the stored events; on a 200 answer the events sent are removed from the log. One sync
     * runs at a time, so no event is sent twice or removed unsent.
     */
    fun syncEvents() {
        synchronized(SYNC_LOCK) { sync() }
    }

    private fun sync() {
        val stored = prefs().getString(KEY_EVENTS, null)
        if (stored.isNullOrEmpty()) return
        val events = stored.split(SEPARATOR)
        val body = JSONObject()
            .put("merchantId", objectFactory.read("com.valdano.android.sdk.MerchantId"))
            .put("appId", objectFactory.read("com.valdano.android.sdk.AppId"))
            .put("flowId", objectFactory.read("flowId"))
            .put("events", JSONArray(events.map { JSONObject(it) }))
        val url = SdkApi.buildUrl(objectFactory, SdkApi.PATH, "/v1/events")
        val response = SdkUtils.post(NetworkClientProvider.get(objectFactory), url, body.toString(), emptyMap())
        if (response?.code != 200) return
        synchronized(LOCK) {
            val rest = prefs().getString(KEY_EVENTS, null)?.split(SEPARATOR)?.drop(events.size).orEmpty()
            prefs().edit().putString(KEY_EVENTS, rest.joinToString(SEPARATOR)).commit()
        }
    }

    private fun prefs() = objectFactory.get(PreferencesAccess::class.java).getPreferences()

    companion object {
        const val KEY_EVENTS = "1bca992e"
        const val SEPARATOR = "@%#"
        private val LOCK = Any()
        private val SYNC_LOCK = Any()
    }
}
