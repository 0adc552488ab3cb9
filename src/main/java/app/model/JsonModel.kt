/*
 * A model over one JSON object (empty for text that isn't one), remembering the factory it was parsed with.
 */
package app.model

import core.Factory
import org.json.JSONException
import org.json.JSONObject

open class JsonModel {
    private var json = JSONObject()
    private lateinit var parseConfig: Factory

    /** The raw org.json value; null when absent or JSON null. */
    fun get(key: String): Any? = json.opt(key)?.takeIf { it != JSONObject.NULL }

    fun getParseConfig() = parseConfig

    companion object {
        @JvmStatic
        fun <T : JsonModel> fromJson(json: String, factory: Factory, type: Class<T>): T =
            type.getDeclaredConstructor().newInstance().apply {
                this.json = try { JSONObject(json) } catch (e: JSONException) { JSONObject() }
                parseConfig = factory
            }
    }
}
