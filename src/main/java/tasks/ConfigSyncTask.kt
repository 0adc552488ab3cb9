/*
 * Fetches the merchant's config from the backend and stores the flags the SDK reads in the SDK
 * prefs; without an answer the stored flags stay.
 */
package tasks

import app.api.SdkApi
import app.client.NetworkClientProvider
import app.storage.PreferencesAccess
import app.util.SdkUtils
import core.Factory
import core.Sdk
import org.json.JSONObject

/**
 * Posts the merchant and app ids as a JSON body to the /v1/config URL and, on a 200 answer, copies
 * each flag that the answer's flags object holds into one editor of the SDK prefs, applied once at
 * the end. A flag absent from the answer keeps its stored value.
 */
object ConfigSyncTask : SdkTask<Unit> {
    /**
     * The last key is the flag Sdk.useOBearer reads.
     */
    private val BOOLEAN_FLAGS = listOf("sdk_config_is_should_show_enabled", "payment_options_is_enabled", Sdk.KEY_USE_O_BEARER)

    override fun run(factory: Factory) {
        val body = JSONObject()
            .put("merchantId", factory.read("com.valdano.android.sdk.MerchantId"))
            .put("appId", factory.read("com.valdano.android.sdk.AppId"))
        val url = SdkApi.buildUrl(factory, SdkApi.PATH, "/v1/config")
        val response = SdkUtils.post(NetworkClientProvider.get(factory), url, body.toString(), emptyMap())
        // A null response also fails this test, so nothing is written.
        if (response?.code != 200) return
        val flags = JSONObject(response.body).optJSONObject("flags") ?: return
        val editor = factory.get(PreferencesAccess::class.java).getPreferences().edit()
        for (key in BOOLEAN_FLAGS) if (flags.has(key)) editor.putBoolean(key, flags.getBoolean(key))
        if (flags.has("payment_options_api_timeout")) {
            editor.putInt("payment_options_api_timeout", flags.getInt("payment_options_api_timeout"))
        }
        if (flags.has("event_local_event_size_limit")) {
            editor.putLong("event_local_event_size_limit", flags.getLong("event_local_event_size_limit"))
        }
        // One apply writes all the copied keys together.
        editor.apply()
    }
}
