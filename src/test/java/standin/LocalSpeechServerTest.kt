package standin

import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.github.kittinunf.fuel.httpPost
import com.google.gson.Gson
import java.util.Base64
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The TTS stand-in answers the app's request with the documented reply, computed from it. */
@RunWith(RobolectricTestRunner::class)
class LocalSpeechServerTest {

    private val server = LocalSpeechServer().start()

    @After
    fun stop() = server.stop()

    @Test
    fun speechMarksFollowTheSsmlWords() {
        val setting = RuntimeEnvironment.getApplication().getString(R.string.tts_server_url)
        assertTrue(setting.startsWith("http://127.0.0.1:"))
        val url = setting.replace(Regex(":\\d+/"), ":${server.port}/")

        val request = JSONObject()
            .put("ssml", "<speak><p>Hello there.</p><p>Read to me.</p></speak>")
            .put("audioFormat", "mp3")
            .put("voiceParams", JSONObject().put("name", "Joanna").put("engine", "neural").put("languageCode", "en-US"))
        val (_, response, result) = url.httpPost()
            .header("Accept-Base64", "true")
            .body(request.toString())
            .responseString()
        assertEquals(200, response.statusCode)

        val reply = Gson().fromJson(result.get(), AudioServerResponse::class.java)
        val sentences = reply.speechMarks!!.chunks
        assertEquals(listOf("Hello there.", "Read to me."), sentences.map { it.value })
        assertEquals(listOf("Read", "to", "me."), sentences[1].chunks.map { it.value })
        assertEquals(1250f, sentences.last().endTime)
        // about 1.25 s of 26 ms MP3 frames
        assertEquals(48 * 417, Base64.getDecoder().decode(reply.audioStream).size)
        assertEquals("/generateAudioFiles", server.requests.single().first)
    }
}
