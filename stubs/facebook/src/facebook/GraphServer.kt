// Stand-in for Facebook's Graph API server (graph.facebook.com), which can't be had here: a small
// server on a loopback port. It issues an access token to each Facebook user who signs in through
// it, answers /me with the fields asked of that user, and on DELETE /me/permissions revokes the
// token. While it runs, the Facebook SDK's HTTPS calls to graph.* hosts reach it instead.
package facebook

import com.android.okhttp.HttpHandler
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.util.UUID

class GraphServer {

    private val users = mutableMapOf<String, JsonObject>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, error(e.toString(), 1))
            }
        }
    }

    fun start(): GraphServer = apply {
        server.start()
        routeGraphHosts()
        System.setProperty(GRAPH_URL, "http://127.0.0.1:${server.address.port}")
    }

    fun stop() {
        System.clearProperty(GRAPH_URL)
        server.stop(0)
    }

    /**
     * Signs the user in, as Facebook's login dialog does, and returns the access token it issues.
     */
    fun signIn(id: String, name: String, email: String): String {
        val token = UUID.randomUUID().toString()
        users[token] = JsonObject().apply {
            addProperty("id", id)
            addProperty("name", name)
            addProperty("email", email)
        }
        return token
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val query = listOf(exchange.requestURI.rawQuery ?: "", body).flatMap { it.split('&') }.filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        // The SDK puts its API version first: /v11.0/me.
        val path = exchange.requestURI.path.replace(Regex("/+"), "/").replace(Regex("^/v[0-9.]+"), "").trimEnd('/')
        val token = query["access_token"]
        // A token here stays valid until DELETE /me/permissions removes it and never expires,
        // while tokens Graph issues carry an expiry.
        val user = users[token] ?: return reply(exchange, 400, error("Invalid OAuth access token.", 190))
        when {
            path == "/me" && exchange.requestMethod == "GET" -> {
                val fields = query["fields"]?.split(',') ?: listOf("id", "name")
                // Fields this user lacks, such as picture, are left out silently here, whereas
                // Graph returns picture and rejects an unknown field with error code 100.
                reply(exchange, 200, JsonObject().apply { fields.forEach { field -> user.get(field)?.let { add(field, it) } } })
            }
            path == "/me/permissions" && exchange.requestMethod == "DELETE" -> {
                users.remove(token)
                reply(exchange, 200, JsonObject().apply { addProperty("success", true) })
            }
            else -> reply(exchange, 400, error("Unsupported ${exchange.requestMethod} request: $path", 100))
        }
    }

    /**
     * Errors here carry only message, type and code, without the fbtrace_id that Graph adds to
     * each error object.
     */
    private fun error(message: String, code: Int) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("message", message)
            addProperty("type", "OAuthException")
            addProperty("code", code)
        })
    }

    private fun reply(exchange: HttpExchange, code: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** The running stand-in's address; a system property, as the handler outlives each test's class loader. */
        private const val GRAPH_URL = "facebook.graph.url"

        /**
         * Once per JVM: HTTPS to a graph.* host goes to the running stand-in, everything else as before.
         */
        private fun routeGraphHosts() {
            if (System.getProperty("$GRAPH_URL.routed") != null) return
            // A URL made with the default HTTPS handler lends it to the URLs made from it.
            val https = URL("https://localhost/")
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    override fun openConnection(url: URL): URLConnection {
                        val graph = System.getProperty(GRAPH_URL)?.takeIf { url.host.startsWith("graph.") }
                        // Android's own HttpURLConnection, as the SDK has on a device.
                        return if (graph != null) URL(null, graph + url.file, HttpHandler()).openConnection()
                        else URL(https, url.toString()).openConnection()
                    }
                }
            }
            System.setProperty("$GRAPH_URL.routed", "true")
        }
    }
}
