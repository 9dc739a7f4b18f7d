/*
 * Runs TTSEngine against a local speech server, Robolectric's TextToSpeech and an in-memory Room
 * database, recording listener callbacks into lists. Each test builds an engine pointed at the
 * server's port and uses playUntil to start at position 0 and pump the main looper until a
 * condition holds or ten seconds pass. Callbacks can arrive off the test thread, so each list is
 * guarded by synchronizing on that list. The database is built before and closed after each test,
 * together with the server, so cached audio from one test never reaches another.
 */
package app.speech

import android.speech.tts.TextToSpeech
import androidx.room.Room
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.localDatabase.LocalDatabase
import com.belmerix.speechify2.models.Record
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import playback.SpeechifyPlayer
import standin.LocalSpeechServer
import testsupport.addMp3Decoder
import testsupport.removeMp3Decoder

/** Speech from the TTS server (stand-in), the on-device fallback and the Room audio cache. */
@RunWith(RobolectricTestRunner::class)
class SpeechEngineTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so each test gets its own server, started when the
     * instance is built.
     */
    private val server = LocalSpeechServer().start()
    private lateinit var db: LocalDatabase
    private val text = listOf("Hello there", "Read to me now")
    private val marks: SpeechMarks = createSpeechMarks(text, 150)

    /**
     * The lists only record calls; the other listener methods below ignore theirs.
     */
    private val states = mutableListOf<EngineState>()
    private val cacheIds = mutableListOf<Long>()
    private val started = mutableListOf<BufferSection>()
    private val listener = object : AbstractTTSEngine.TTSEngineListener {
        override fun onStateChanged(state: EngineState) { synchronized(states) { states += state } }
        override fun onPositionChanged(position: PlayerPosition) {}
        override fun onTimeUpdate(time: Long) {}
        override fun onSectionStarted(section: BufferSection) { synchronized(started) { started += section } }
        override fun onSectionFailed(record: Record?, section: BufferSection, voice: Voice, throwable: Throwable?) {}
        override fun onMessage(message: String) {}
        override fun onAudioCacheEntry(id: Long) { synchronized(cacheIds) { cacheIds += id } }
    }

    @Before
    fun open() {
        // allowMainThreadQueries lets the tests call the DAO through runBlocking on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(app, LocalDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() {
        server.stop()
        db.close()
    }

    private fun serverUrl(port: Int) = app.getString(R.string.tts_server_url).replace(Regex(":\\d+/"), ":$port/")

    /**
     * The default voice comes from getDefaultVoice(null); the !! fails the test if there is none.
     */
    private fun engine(tts: TextToSpeech?, url: String, voice: Voice = Voice.getDefaultVoice(null)!!) =
        TTSEngine(marks, 200, voice, db.getAudioCacheDao(), tts, null, SpeechifyPlayer(app), null).also {
            it.serverUrl = url
            it.listener = listener
        }

    /**
     * Seeks to character 0 with forceBufferFetch, then alternates 50 ms of main-looper idling with
     * 20 ms sleeps so posted work and background threads both run. It returns when done() holds or
     * after ten seconds, without failing; the callers assert afterwards.
     */
    private fun playUntil(engine: RemoteTTSEngine, done: () -> Boolean) {
        engine.setPosition(PlayerPosition(0), forceBufferFetch = true)
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /**
     * True once PLAYING has ever been reported since states was last cleared.
     */
    private fun played() = synchronized(states) { EngineState.PLAYING in states }

    @Test
    fun speechComesFromTheServerAndASecondPlayIsServedFromTheCache() {
        // A null TextToSpeech leaves only the server path.
        val first = engine(null, serverUrl(server.port))
        playUntil(first) { played() }
        assertTrue("engine played: $states", played())
        assertEquals(1, server.requests.size)
        // Both sentences go in one request, joined with ". ", which is also the text the cache is
        // keyed on below.
        assertTrue(server.requests.single().second.contains("Hello there. Read to me now"))
        // Cache entries are keyed by the text and the voice name.
        val cached = runBlocking { db.getAudioCacheDao().findAudio("Hello there. Read to me now", first.voice.name) }
        assertNotNull(cached)
        assertEquals(listOf(cached!!.uid), cacheIds)
        // Stops the first engine before the second one plays.
        first.reset()

        // Only states is cleared: played() must reflect the second engine, while cacheIds keeps
        // counting across both.
        states.clear()
        val second = engine(null, serverUrl(server.port))
        second.listener = listener
        playUntil(second) { played() }
        assertTrue(played())
        // Still one request, so the second engine got its audio from the Room cache.
        assertEquals("no second request", 1, server.requests.size)
        assertEquals(listOf(cached.uid, cached.uid), cacheIds)
    }

    @Test
    fun serverDownFallsBackToOnDeviceSpeech() {
        val local = android.speech.tts.Voice("en-us-x-iom-local", Locale.US, 400, 200, false, emptySet())
        ShadowTextToSpeech.addVoice(local)
        // The empty listener ignores init; the synthesize result is set directly on the shadow
        // below.
        val tts = TextToSpeech(app) {}
        // the device engine finishes its file (Robolectric's engine writes the text into it)
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        // Stopping the server before the engine is built makes every server request fail.
        server.stop()
        val engine = engine(tts, serverUrl(server.port))
        playUntil(engine) { played() }

        assertTrue("engine played: $states", played())
        assertEquals("Hello there. Read to me now", shadowOf(tts).lastSynthesizeToFileText)
        // The audio is cached under the device voice's name, not the server voice's.
        val cached = runBlocking { db.getAudioCacheDao().findAudio("Hello there. Read to me now", local.name) }
        assertNotNull("on-device audio cached under the device voice", cached)
    }

    @Test
    fun serverDownWithNoDeviceVoiceOfTheStoredGenderSpeaksWithTheDefaultDeviceVoice() {
        // the device has a male voice only; the stored voice (Joanna) is female
        val local = android.speech.tts.Voice("en-us-x-iom-local", Locale.US, 400, 200, false, emptySet())
        // The only device voice is this male one, so the female stored voice has no same-gender
        // match.
        ShadowTextToSpeech.addVoice(local)
        val tts = TextToSpeech(app) {}
        shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS)
        server.stop()
        val engine = engine(tts, serverUrl(server.port), Voice.Joanna)
        // Also stops on FAILED, so a failure ends the wait at once instead of after ten seconds.
        playUntil(engine) { played() || EngineState.FAILED in synchronized(states) { states.toList() } }

        assertTrue("engine played: $states", played())
        assertEquals("Hello there. Read to me now", shadowOf(tts).lastSynthesizeToFileText)
    }

    @Test
    fun theEndOfTheSectionPlayedBeforeASeekDoesNotUndoTheSeek() {
        // a text of several sections (the engine fetches about 300 characters at a time)
        val sentences = (1..40).map { "Sentence number $it is read aloud." }
        // Forty sentences span several fetch sections, so a seek to sentence 30 needs a new fetch.
        val engine = TTSEngine(createSpeechMarks(sentences, 150), 200, Voice.getDefaultVoice(null)!!, db.getAudioCacheDao(), null, null, SpeechifyPlayer(app), null)
            .also { it.serverUrl = serverUrl(server.port); it.listener = listener }
        playUntil(engine) { played() }
        assertTrue("engine played: $states", played())
        // the engine sends no two requests within half a second
        Thread.sleep(600)

        // a seek far ahead: the engine stops and waits for that section (the position stays at the seek
        // meanwhile); the player then reports the end of the section it played before the seek (to the
        // engine's player listener, as ExoPlayer calls it)
        val target = PlayerPosition(sentences.take(30).sumOf { it.length })
        // Cleared so that played() proves playback resumed after the seek.
        synchronized(states) { states.clear() }
        engine.setPosition(target)
        // Reads the private playerListener field by reflection; renaming that field breaks this
        // test.
        val playerListener = RemoteTTSEngine::class.java.getDeclaredField("playerListener").apply { isAccessible = true }
            .get(engine) as com.google.android.exoplayer2.Player.Listener
        // Reports the end of the section that was playing before the seek, straight to the
        // engine's listener.
        playerListener.onPlaybackStateChanged(com.google.android.exoplayer2.Player.STATE_ENDED)

        val end = System.currentTimeMillis() + 10_000
        while (!played() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue("engine played after the seek: $states", played())
        // Target is the summed length of the first 30 sentences; the position may lag it by at
        // most one sentence, so it must not have fallen back to the earlier section.
        assertTrue("kept at the seek (${engine.position})", engine.position!!.charIndex >= target.charIndex - sentences[29].length)
        engine.reset()
    }

    @Test
    fun theListenerIsToldWhenPlaybackMovesIntoABufferedSection() {
        // The MP3 decoder lets ExoPlayer decode the server's audio under Robolectric; the finally
        // removes it so other tests are unaffected.
        addMp3Decoder()
        try {
            val engine = engine(null, serverUrl(server.port))
            playUntil(engine) { synchronized(started) { started.isNotEmpty() } }
            // The short two-sentence text fits in one section, so exactly one start is reported,
            // for marks.completeSection.
            assertEquals(listOf(marks.completeSection), synchronized(started) { started.toList() })
            engine.reset()
        } finally {
            removeMp3Decoder()
        }
    }
}
