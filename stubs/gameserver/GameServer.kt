/*
 * Stand-in for the game's server, which the SDK talks to and which is not part of this program:
 * a small HTTP server on this machine (JDK HttpServer) that keeps in memory what each player
 * sends, and answers from that and from its seed file (seed.json) of server-side content. Each
 * start begins with fresh state. Every module's endpoints are registered in the file named for it.
 */
package gameserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress

object GameServer {
    /** A player, known by the device id that every request carries. */
    class Player(val id: Long, val did: String)

    /** One request: its JSON body and the player who sent it. */
    class Call(val body: JSONObject) {
        val player get() = player(body.optString("did"))
    }

    /** The server-side content, read anew at each start. */
    var seed = JSONObject()
    val players = LinkedHashMap<String, Player>()
    private val routes = HashMap<String, (HttpExchange, ByteArray) -> ByteArray>()
    private var http: HttpServer? = null

    /** Where the server answers, for the pages it links to. */
    var url = ""

    fun start(port: Int) {
        stop()
        routes.clear()
        players.clear()
        seed = JSONObject(GameServer::class.java.getResourceAsStream("seed.json")!!.use { String(it.readBytes()) })
        dataStore()
        loginCenter()
        iapV4()
        promotion()
        social()
        matchMaking()
        push()
        url = "http://127.0.0.1:$port"
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    fun player(did: String) = players.getOrPut(did) { Player(1000L + players.size + 1, did) }

    fun playerById(id: Long) = players.values.firstOrNull { it.id == id }

    /** Answers [path] with what [handler] makes of the request's bytes. */
    fun raw(path: String, handler: (HttpExchange, ByteArray) -> ByteArray) {
        routes[path] = handler
    }

    /** Answers [path] with the JSON that [handler] makes of the request's JSON. */
    fun route(path: String, handler: (Call) -> JSONObject) = raw(path) { _, bytes -> handler(Call(JSONObject(String(bytes)))).toString().toByteArray() }

    fun ok(vararg fields: Pair<String, Any?>) = JSONObject().put("result", 0).apply { fields.forEach { put(it.first, it.second) } }

    fun fail(message: String) = JSONObject().put("result", 1).put("result_msg", message)

    fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    @Synchronized
    private fun answer(exchange: HttpExchange) = exchange.use {
        val path = it.requestURI.path.removePrefix("/")
        // Pages for the SDK's web views: a plain page named for its path.
        val handler = routes[path] ?: if (path.startsWith("page/")) { _, _ -> "<html><body><h1>$path</h1></body></html>".toByteArray() } else null
        val reply = handler?.invoke(it, it.requestBody.readBytes()) ?: "not found".toByteArray()
        it.sendResponseHeaders(if (handler == null) 404 else 200, reply.size.toLong())
        it.responseBody.write(reply)
    }
}
