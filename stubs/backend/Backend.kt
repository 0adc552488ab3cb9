/*
 * Stands in for the SDK's backend: an HTTP server on 127.0.0.1 (free port) answering the calls the
 * SDK makes from the request and the data file beside it (merchant config, users by phone hash).
 * Events are kept in memory; every call is recorded with its headers.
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

    /** Path to handler giving (status code, answer). */
    val routes = mutableMapOf<String, (Call) -> Pair<Int, JSONObject>>(
        "/apis/sdk/v1/config" to ::config,
        "/apis/sdk/v1/events" to ::events,
        "/apis/sdk/v1/user/validate" to ::validateUser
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
}
