/*
 * Backend URLs and the stored token. The base URL is the Java system property
 * valdano.sdk.baseUrl.
 */
package app.api

import core.Factory

object SdkApi {
    /** The path prefix of the SDK's own calls (config, events, user validation). */
    const val PATH = "/apis/sdk"

    @JvmStatic
    fun buildUrl(f: Factory, path: String, endpoint: String) =
        System.getProperty("valdano.sdk.baseUrl", "") + path + endpoint

    @JvmStatic
    fun fetchToken(f: Factory) = f.read("KEY_PRIMER_TOKEN") as String?
}
