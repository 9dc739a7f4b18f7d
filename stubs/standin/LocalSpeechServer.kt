// Stand-in for the app's TTS server (POST generateAudioFiles) and its welcome-mail endpoint
// (POST sendWelcomeEmail), which are not reachable from here: a small HTTP server on 127.0.0.1 that
// tests start. Its speech reply is computed from the request: speech marks from the SSML's
// paragraphs and words (250 ms a word) and a silent MP3 audio stream (base64) of matching length.
// The app finds it through the tts_server_url / welcome_mail_url settings (res/values/config_start.xml).
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class LocalSpeechServer(port: Int = 0) {

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Bodies of the requests received, in order (path to body). */
    val requests: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())

    val port: Int
        get() = server.address.port

    val baseUrl: String
        get() = "http://127.0.0.1:$port"

    init {
        server.createContext("/generateAudioFiles") { exchange -> handle(exchange) { speech(it) } }
        server.createContext("/sendWelcomeEmail") { exchange ->
            handle(exchange) { JSONObject().put("success", true).toString() }
        }
    }

    fun start(): LocalSpeechServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange, reply: (String) -> String) {
        val body = exchange.requestBody.bufferedReader().readText()
        requests += exchange.requestURI.path to body
        val (code, text) = if (exchange.requestMethod != "POST") {
            405 to "{}"
        } else {
            try {
                200 to reply(body)
            } catch (e: Exception) {
                400 to JSONObject().put("error", e.toString()).toString()
            }
        }
        val bytes = text.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** {ssml, audioFormat, voiceParams} to {format, audioStream, speechMarks{chunks}}. */
    private fun speech(body: String): String {
        val request = JSONObject(body)
        val ssml = request.getString("ssml")
        val paragraphs = Regex("<p>(.*?)</p>", RegexOption.DOT_MATCHES_ALL).findAll(ssml)
            .map { it.groupValues[1].replace(Regex("<[^>]+>"), "") }
            .toList()
            .ifEmpty { listOf(ssml.replace(Regex("<[^>]+>"), "")) }

        val sentences = JSONArray()
        var time = 0f
        var offset = 0
        for (paragraph in paragraphs) {
            val words = JSONArray()
            val start = time
            for (match in Regex("\\S+").findAll(paragraph)) {
                words.put(chunk("word", time, time + WORD_MS, offset + match.range.first,
                    offset + match.range.last + 1, match.value, JSONArray()))
                time += WORD_MS
            }
            sentences.put(chunk("sentence", start, time, offset, offset + paragraph.length, paragraph, words))
            offset += paragraph.length
        }
        val frames = (time / FRAME_MS).toInt() + 1
        val audio = ByteArray(frames * FRAME.size) { FRAME[it % FRAME.size] }
        return JSONObject()
            .put("format", request.optString("audioFormat", "mp3"))
            .put("audioStream", Base64.getEncoder().encodeToString(audio))
            .put("speechMarks", JSONObject().put("chunks", sentences))
            .toString()
    }

    private fun chunk(type: String, start: Float, end: Float, from: Int, to: Int, value: String, chunks: JSONArray) =
        JSONObject().put("type", type).put("startTime", start.toDouble()).put("endTime", end.toDouble())
            .put("start", from).put("end", to).put("value", value).put("chunks", chunks)

    companion object {
        private const val WORD_MS = 250f
        private const val FRAME_MS = 26.122f

        /** One silent MPEG-1 layer III frame, 128 kbit/s, 44.1 kHz, mono. */
        private val FRAME = ByteArray(417).also {
            it[0] = 0xFF.toByte(); it[1] = 0xFB.toByte(); it[2] = 0x90.toByte(); it[3] = 0xC4.toByte()
        }
    }
}
