/*
 * Asks the backend for the status of a phone number's hash; an unknown hash or no answer is the
 * invalid status.
 */
package tasks

import app.api.SdkApi
import app.client.NetworkClientProvider
import app.util.SdkUtils
import com.valdano.intent.sdk.api.UserValidityStatus
import core.Factory
import org.json.JSONObject

class UserValidationTask(factory: Factory, private val phoneHash: String) : SdkTask<String> {
    override fun run(factory: Factory): String {
        val body = JSONObject()
            .put("merchantId", factory.read("com.valdano.android.sdk.MerchantId"))
            .put("phoneHash", phoneHash)
        val url = SdkApi.buildUrl(factory, SdkApi.PATH, "/v1/user/validate")
        val response = SdkUtils.post(NetworkClientProvider.get(factory), url, body.toString(), emptyMap())
        if (response?.code != 200) return UserValidityStatus.getValidityStatus(false)
        return JSONObject(response.body).optString("status", UserValidityStatus.getValidityStatus(false))
    }
}
