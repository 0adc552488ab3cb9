/*
 * Builds and sends the saved-instruments POST request for one mapping id and returns the raw
 * network response, which may be null. The JSON body carries the mapping id, the shared flow id
 * and the SDK context. The URL path depends on the configured environment, and the Authorization
 * header uses the token already stored on PhonePeUserAccount.
 */
package app.instruments.tasks

import app.api.SdkApi
import app.client.NetworkClientProvider
import core.Factory as ObjectFactory
import core.Sdk as PpeHelper
import app.instruments.model.GetInstrumentsRequest
import app.model.SDKContext
import app.network.NetworkResponse
import app.util.SdkUtils
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount

internal class InstrumentsFetchCoroutine(private val mappingId: String) {
    suspend operator fun invoke(): NetworkResponse? {
        val objectFactory = PhonePeUserAccount.objectFactory
        val token = PhonePeUserAccount.token

        val requestBody = objectFactory.get(GetInstrumentsRequest::class.java)
        requestBody.put(mappingId, "mappingId")
        
        // A missing shared flowId is sent as an empty string, so the key is always present in the
        // body.
        requestBody.put((ObjectFactory.getSharedValue("flowId") as String?) ?: "", "flowId")
        
        val sdkContext = objectFactory.get(SDKContext::class.java)
        requestBody.put(sdkContext.value, "sdkContext")

        SdkUtils.log(null, "APIHelperV2", "starting get instruments api call")
        
        val environment = PpeHelper.getEnvironment(objectFactory)
        // Sandbox and the two stage environments use the b2b-pg base path, and every other
        // environment, production included, uses the pg path.
        val pathSegment = when (environment) {
            PhonePeEnvironment.SANDBOX,
            PhonePeEnvironment.STAGE,
            PhonePeEnvironment.STAGE_SIMULATOR -> "/apis/b2b-pg"
            else -> "/apis/pg"
        }
        
        val url = SdkApi.buildUrl(objectFactory, pathSegment, "/payments/v2/sdk/saved-instruments")
        
        val headers = mutableMapOf<String, String>()
        // The header value is the chosen prefix followed by the token, for example "O-Bearer abc"
        // when useOBearer is true.
        val bearerPrefix = if (PpeHelper.useOBearer(objectFactory)) "O-Bearer " else "Bearer "
        headers["Authorization"] = "$bearerPrefix$token"
        
        val config = NetworkClientProvider.get(objectFactory)
        return SdkUtils.post(config, url, requestBody.toJsonString(), headers)
    }
}
