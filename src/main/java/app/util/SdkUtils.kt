/*
 * Logging and the SDK's JSON POST.
 */
package app.util

import app.network.NetworkResponse
import logging.Logger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

object SdkUtils {
    @JvmStatic
    fun log(e: Throwable?, tag: String, message: String) = Logger.d(e, tag, message)

    /**
     * POSTs the JSON body with the config's headers and the call's own; null when nothing
     * answers.
     */
    @JvmStatic
    fun post(config: Map<String, String>, url: String, body: String, headers: Map<String, String>): NetworkResponse? =
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            // The call's own headers come last in the merged map, so one that shares a key with a
            // config header replaces it. Any of them may also replace Content-Type, since
            // setRequestProperty overwrites an earlier value.
            for ((key, value) in config + headers) connection.setRequestProperty(key, value)
            // Writing the body sends the request. toByteArray encodes it as UTF-8, and use closes
            // the stream even when the write throws.
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            // For codes 400 and above, inputStream throws, so the body is read from errorStream.
            // When errorStream is null, the body becomes "".
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            NetworkResponse(code, connection.responseMessage, stream?.bufferedReader()?.use { it.readText() } ?: "")
        } catch (e: IOException) {
            // Only IOException is caught. This includes a malformed URL, a refused connection and
            // a timeout after TIMEOUT_MS, and each of them makes the result null.
            log(e, "SdkUtils", "no answer from $url")
            null
        }

    /**
     * The limit applies to connecting and to reading separately, so one call can wait about 20
     * seconds in all.
     */
    private const val TIMEOUT_MS = 10_000
}
