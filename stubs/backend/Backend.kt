/*
 * Stands in for the SDK's backend: an HTTP server on 127.0.0.1 (free port) answering the calls the
 * SDK makes from the request and the data file beside it (merchant config, users by phone hash,
 * accounts by token with consent state and saved instruments), plus the payment app's consent call.
 * Events and consents are kept in memory; every call is recorded with its headers. delayMs holds
 * back every answer (a slow backend).
 */
package backend

import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class Backend(dataFile: File = File("stubs/backend/data.json")) {
    class Call(val path: String, val headers: Headers, val body: JSONObject)

    val data = JSONObject(dataFile.readText())
    val events = CopyOnWriteArrayList<JSONObject>()
    val calls = CopyOnWriteArrayList<Call>()

    @Volatile
    var delayMs = 0L

    /** Path to handler giving (status code, answer, sent as its text). */
    val routes = mutableMapOf<String, (Call) -> Pair<Int, Any>>(
        "/apis/sdk/v1/config" to ::config,
        "/apis/sdk/v1/events" to ::events,
        "/apis/sdk/v1/user/validate" to ::validateUser,
        "/apis/pg/payments/v2/sdk/saved-instruments" to ::savedInstruments,
        "/apis/b2b-pg/payments/v2/sdk/saved-instruments" to ::savedInstruments,
        "/apis/pg/payments/v2/sdk/consent" to ::consent
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url get() = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { exchange ->
            val call = Call(
                exchange.requestURI.path, exchange.requestHeaders,
                JSONObject(exchange.requestBody.readBytes().decodeToString().ifEmpty { "{}" })
            )
            calls.add(call)
            Thread.sleep(delayMs)
            val (code, answer) = routes[call.path]?.invoke(call) ?: (404 to JSONObject().put("message", "no such path"))
            val bytes = answer.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun config(call: Call): Pair<Int, JSONObject> {
        val merchant = data.getJSONObject("merchants").optJSONObject(call.body.optString("merchantId"))
            ?: return 404 to JSONObject().put("message", "unknown merchant")
        return 200 to JSONObject().put("flags", merchant.getJSONObject("flags"))
    }

    private fun events(call: Call): Pair<Int, JSONObject> {
        val sent = call.body.getJSONArray("events")
        for (i in 0 until sent.length()) events.add(sent.getJSONObject(i))
        return 200 to JSONObject().put("received", sent.length())
    }

    private fun validateUser(call: Call): Pair<Int, JSONObject> {
        val status = data.getJSONObject("users").optString(call.body.optString("phoneHash"), "")
        return if (status.isEmpty()) 404 to JSONObject().put("message", "unknown user")
        else 200 to JSONObject().put("status", status)
    }

    /** The account of the call's bearer token; unknown tokens get 401. */
    private fun savedInstruments(call: Call): Pair<Int, JSONObject> {
        val token = call.headers.getFirst("Authorization").orEmpty().substringAfter("Bearer ")
        val account = data.getJSONObject("accounts").optJSONObject(token)
            ?: return 401 to JSONObject().put("message", "unknown token")
        if (!account.getBoolean("consent")) {
            return 200 to JSONObject().put("type", "CONSENT_INTENT")
                .put("intentUrl", account.optString("intentUrl", "ppe://linkinstruments?token=$token"))
        }
        return 200 to JSONObject().put("type", "SAVED_INSTRUMENTS")
            .put("instrumentList", account.getJSONArray("instruments")).put("header", account.getJSONObject("header"))
    }

    /** The payment app reports that the user consented to link the account of the token. */
    private fun consent(call: Call): Pair<Int, JSONObject> {
        val account = data.getJSONObject("accounts").optJSONObject(call.body.optString("token"))
            ?: return 404 to JSONObject().put("message", "unknown token")
        account.put("consent", true)
        return 200 to JSONObject().put("status", "SUCCESS")
    }
}
