package com.belmerix.speechify2.screens.auth

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The welcome-mail endpoint's local stand-in: started on 127.0.0.1 at a free port, it records the
 * JSON bodies POSTed to /sendWelcomeEmail and answers {"success":true}.
 */
class WelcomeMailServer : AutoCloseable {
    val bodies = CopyOnWriteArrayList<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/sendWelcomeEmail") { exchange ->
            bodies += exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = """{"success":true}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (exchange.requestMethod == "POST") 200 else 405, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }

    val url: String
        get() = "http://127.0.0.1:${server.address.port}/sendWelcomeEmail"

    override fun close() = server.stop(0)
}
