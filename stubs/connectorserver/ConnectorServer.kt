// Stand-in for the connector server (sign-in and orders) on a free loopback port.
package connectorserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID

class ConnectorServer {

    private val sessions = HashMap<Any?, Any?>()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        handle("/login") { req ->
            val token = req["token"] as? String ?: ""
            val sessionId = UUID.randomUUID().toString()
            val userId = "u" + md5(token).take(12)
            if (token.isEmpty()) mapOf("code" to "0")
            else mapOf("code" to "1", "userId" to userId, "sessionId" to sessionId).also { sessions[sessionId] = userId }
        }
        handle("/order") { req ->
            val order = UUID.randomUUID().toString()
            if (req["userId"] == null || sessions[req["sessionId"]] != req["userId"]) mapOf("code" to "0")
            else mapOf("code" to "1", "order" to order, "SignUC" to md5(order + req["ucOrderSign"]))
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(path: String, answer: (Map<*, *>) -> Map<String, String>) = server.createContext(path) {
        val body = Gson().toJson(answer(Gson().fromJson(it.requestBody.reader().readText(), Map::class.java))).toByteArray()
        it.sendResponseHeaders(200, body.size.toLong())
        it.responseBody.use { out -> out.write(body) }
    }

    private fun md5(text: String) =
        "%032x".format(BigInteger(1, MessageDigest.getInstance("MD5").digest(text.toByteArray())))
}
