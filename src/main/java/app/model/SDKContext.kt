/*
 * What the SDK tells the backend of itself: its version and the merchant and app ids from init.
 */
package app.model

import com.valdano.intent.sdk.api.PhonePeKt
import core.Factory
import org.json.JSONObject

class SDKContext(private val factory: Factory) {
    val value: String
        get() = JSONObject()
            .put("sdkVersion", PhonePeKt.getSDKVersion())
            .put("merchantId", factory.read("com.valdano.android.sdk.MerchantId"))
            .put("appId", factory.read("com.valdano.android.sdk.AppId"))
            .toString()
}
