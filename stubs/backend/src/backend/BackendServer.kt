// Stand-in for the app's web backend (index.php?action=...), which can't be had here: a small
// working server on a loopback port. It keeps accounts, sessions, push tokens, password-reset
// requests and uploaded pictures in memory, and serves the seed data in stubs/backend/data.
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.MessageDigest
import java.util.UUID

class BackendServer(private val dataDir: File = File("stubs/backend/data")) {

    private val users = mutableListOf<JsonObject>()
    private val sessions = mutableMapOf<String, JsonObject>()
    private val tokens = mutableMapOf<String, JsonObject>()
    val pushTokens = mutableMapOf<String, String>()
    val passwordResets = mutableListOf<String>()
    private val uploads = Files.createTempDirectory("uploads").toFile()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/api/"

    init {
        JsonParser.parseString(data("users.json")).asJsonArray.forEach { users.add(it.asJsonObject) }
        server.createContext("/api/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, error(e.toString()))
            }
        }
    }

    fun start(): BackendServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun data(name: String) = File(dataDir, name).readText()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        if (path.startsWith("/api/uploads/")) {
            val file = File(uploads, path.substringAfterLast('/'))
            return if (file.isFile) reply(exchange, 200, file.readBytes(), "image/*") else reply(exchange, 404, error("Not found"))
        }
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.contains('=') }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val language = query["language_code"].takeIf { it in listOf("en", "fr") } ?: "en"
        val caller = caller(exchange)
        when (query["action"]) {
            "register" -> register(exchange, body(exchange))
            "login" -> login(exchange, body(exchange))
            "forgot_password" -> forgotPassword(exchange, body(exchange))
            "templates" -> reply(exchange, 200, data("templates.json"))
            "app_config" -> reply(exchange, 200, JsonParser.parseString(data("app_config.json")).asJsonObject.get(language).toString())
            "language_file" -> reply(exchange, 200, data("language_$language.json"))
            else -> if (caller == null) reply(exchange, 401, error("Please log in")) else handleAccount(exchange, query, caller)
        }
    }

    private fun handleAccount(exchange: HttpExchange, query: Map<String, String>, caller: JsonObject) {
        when (query["action"]) {
            "push_token" -> {
                pushTokens[caller.str("user_id")] = body(exchange).str("push_token")
                reply(exchange, 200, success())
            }
            "transactions" ->
                if (query["user_id"] != caller.str("user_id")) reply(exchange, 403, error("Not your account"))
                else reply(exchange, 200, page(caller.getAsJsonArray("transactions"), query).toString())
            "affiliates" -> {
                val affiliates = caller.getAsJsonArray("affiliates")
                val answer = JsonObject()
                answer.addProperty("wallet", caller.str("wallet"))
                answer.addProperty("total_referred", affiliates.size().toString())
                answer.addProperty("total_earning", affiliates.sumOf { it.asJsonObject.get("commission").asInt }.toString())
                answer.add("affiliates", affiliates)
                answer.addProperty("affiliate_url", "https://ai-builder.example/?ref=" + caller.str("username"))
                reply(exchange, 200, answer.toString())
            }
            "membership_plan" -> reply(exchange, 200, caller.get("plan").toString())
            "upload_profile_picture" -> {
                val (fileName, bytes) = multipartFile(exchange, "fileToUpload")
                    ?: return reply(exchange, 400, error("No file"))
                val stored = caller.str("user_id") + "_" + UUID.randomUUID() + "." + fileName.substringAfterLast('.', "jpg")
                File(uploads, stored).writeBytes(bytes)
                caller.addProperty("profile_picture", baseUrl + "uploads/" + stored)
                reply(exchange, 200, success().apply { addProperty("url", caller.str("profile_picture")) })
            }
            else -> reply(exchange, 404, error("Unknown action"))
        }
    }

    /**
     * The page'th run of limit rows, counting pages from 1; all rows when no paging is asked.
     */
    private fun page(rows: JsonArray, query: Map<String, String>): JsonArray {
        val limit = query["limit"]?.toIntOrNull() ?: return rows
        val page = query["page"]?.toIntOrNull() ?: 1
        return JsonArray().apply { rows.drop((page - 1) * limit).take(limit).forEach { add(it) } }
    }

    private fun register(exchange: HttpExchange, data: JsonObject) {
        val fields = listOf("name", "username", "email", "password").associateWith { data.str(it).trim() }.toMutableMap()
        // A Google or Facebook account signs in to the account of its e-mail, and may come without a name.
        if (data.str("is_fb_login") == "1") {
            users.firstOrNull { it.str("email").equals(fields["email"], true) }?.let { return startSession(exchange, it, "Welcome back") }
            if (fields["name"].isNullOrEmpty()) fields["name"] = fields.getValue("username")
        }
        if (fields.values.any { it.isEmpty() }) return reply(exchange, 200, error("Please fill in all fields"))
        if (users.any { it.str("username").equals(fields["username"], true) || it.str("email").equals(fields["email"], true) }) {
            return reply(exchange, 200, error("Username or email is already occupied"))
        }
        val user = JsonObject()
        user.addProperty("user_id", (users.maxOf { it.str("user_id").toInt() } + 1).toString())
        listOf("name", "username", "email").forEach { user.addProperty(it, fields[it]) }
        user.addProperty("password_hash", hash(fields.getValue("password")))
        user.addProperty("wallet", "0")
        user.add("transactions", JsonParser.parseString("[]"))
        user.add("affiliates", JsonParser.parseString("[]"))
        user.add("plan", JsonParser.parseString("""{"id":"1","title":"Free","price":"0","is_premium":0}"""))
        users.add(user)
        startSession(exchange, user, "Your account has been created")
    }

    private fun login(exchange: HttpExchange, data: JsonObject) {
        val user = users.firstOrNull {
            (it.str("email").equals(data.str("email"), true) || it.str("username").equals(data.str("username"), true)) &&
                it.str("password_hash") == hash(data.str("password"))
        } ?: return reply(exchange, 200, error("Username/Email or Password not matched"))
        startSession(exchange, user, "You have successfully logged in")
    }

    private fun startSession(exchange: HttpExchange, user: JsonObject, message: String) {
        val sessionId = UUID.randomUUID().toString()
        val token = UUID.randomUUID().toString()
        sessions[sessionId] = user
        tokens[token] = user
        val answer = success()
        answer.addProperty("message", message)
        answer.addProperty("token", token)
        listOf("user_id", "name", "username", "email", "profile_picture").forEach { key ->
            user.get(key)?.let { answer.add(key, it) }
        }
        exchange.responseHeaders.add("Set-Cookie", "PHPSESSID=$sessionId; Path=/; HttpOnly")
        reply(exchange, 200, answer.toString())
    }

    private fun forgotPassword(exchange: HttpExchange, data: JsonObject) {
        val email = data.str("email")
        if (users.none { it.str("email").equals(email, true) }) return reply(exchange, 200, error("No account uses this email"))
        passwordResets.add(email)
        reply(exchange, 200, success().apply { addProperty("message", "A password reset link has been sent to $email") })
    }

    /**
     * The caller is the account of the session cookie, or else of the token header.
     */
    private fun caller(exchange: HttpExchange): JsonObject? {
        val cookies = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
        val session = cookies.firstOrNull { it.startsWith("PHPSESSID=") }?.substringAfter('=')
        return sessions[session] ?: tokens[exchange.requestHeaders.getFirst("token")]
    }

    private fun multipartFile(exchange: HttpExchange, field: String): Pair<String, ByteArray>? {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"')?.takeIf { it.isNotEmpty() } ?: return null
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0 || !part.substring(0, headerEnd).contains("name=\"$field\"")) continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: field
            return fileName to part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }

    private fun body(exchange: HttpExchange): JsonObject {
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun JsonObject.str(key: String): String = get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""

    private fun hash(password: String) = MessageDigest.getInstance("SHA-256")
        .digest(password.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun success() = JsonObject().apply { addProperty("status", "success") }

    private fun error(message: String) = JsonObject().apply {
        addProperty("status", "error")
        addProperty("message", message)
    }

    private fun reply(exchange: HttpExchange, code: Int, json: Any) =
        reply(exchange, code, json.toString().toByteArray(), "application/json")

    private fun reply(exchange: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
