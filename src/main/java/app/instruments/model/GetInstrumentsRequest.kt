/*
 * The JSON body of the saved-instruments call.
 */
package app.instruments.model

import org.json.JSONObject

class GetInstrumentsRequest {
    private val json = JSONObject()

    fun put(value: Any?, key: String) {
        json.put(key, value)
    }

    fun toJsonString() = json.toString()
}
