/*
 * Plays a record's text as speech: audio is fetched section by section from the local audio cache
 * or a TTS server, then played on the ExoPlayer that SpeechifyPlayer holds. Reading positions
 * become audio times through each buffer's position map and speech marks. While audio plays, a 100
 * ms loop turns the player's time back into a position. fetchSectionsToBuffer launches one IO
 * coroutine per section that is neither buffered nor pending; each stores its PlayerBuffer in
 * bufferStore and, if the engine is LOADING, continues playback on the main thread. When a
 * buffer's audio ends, the player listener moves past it, or ends at the end of the section being
 * played.
 */
package app.speech

import android.util.Log

import androidx.core.os.bundleOf

import app.billing.AppCoroutines
import app.localdb.AudioCacheStore
import playback.SpeechifyPlayer

import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.BufferStore
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlayerBuffer
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.github.kittinunf.fuel.httpPost
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject
import org.redundent.kotlin.xml.PrintOptions
import org.redundent.kotlin.xml.xml

import java.util.Collections

/**
 * speed is an integer scale where 200 plays at normal rate (see startPlayback). state, position,
 * bufferSection, currentSection and listener come from AbstractTTSEngine.
 */
open class RemoteTTSEngine(
    private val player: SpeechifyPlayer,
    override var speechMarks: SpeechMarks,
    open var speed: Int,
    override var voice: Voice,
    open val audioCacheDao: AudioCacheStore,
    open val record: Record?,
) : AbstractTTSEngine() {
    /** Where the TTS server takes requests: the `tts_server_url` setting, set by whoever makes the engine. */
    var serverUrl: String = ""

    /** How far ahead (in characters) sections are fetched. */
    open val prefetchWindowMs: Int
        get() = 300
    /**
     * Holds the buffers fetched for the current voice; applyVoice and reset replace it with an
     * empty store.
     */
    private var bufferStore = BufferStore()
    /**
     * Sections with a fetch in flight. The main thread adds entries while IO coroutines remove
     * them, hence the synchronized list. Every outcome of a fetch removes its entry, so a section
     * that failed can be requested again later.
     */
    private val sectionsToFetch = Collections.synchronizedList(mutableListOf<BufferSection>())
    /**
     * Parent of the position loop started by resumePlayback; cancelling it stops that loop.
     */
    private var playbackJob = Job()
    /**
     * Parent of every fetch coroutine. A cancelled Job cancels children launched under it at once,
     * so each cancel is followed by a fresh Job.
     */
    private var fetchScope = Job()
    /**
     * Set before the cache lookup, so cache hits count toward the 500 ms spacing in
     * fetchAudioResponse too.
     */
    var lastFetchTimeMillis: Long? = null
    /**
     * currentBufferSection, currentSpeechMarks and positionMapProvider all come from the buffer
     * last passed to startPlayback.
     */
    private var currentBufferSection: BufferSection? = null
    var currentSpeechMarks: SpeechMarks? = null
    var positionMapProvider: BufferSection.PositionMapProvider? = null
    /**
     * Kept so the player-error handler can load the same audio again.
     */
    private var currentBuffer: PlayerBuffer? = null

    private val playerListener =
        object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> {
                        // Only the end of what plays now moves playback on: after a seek the
                        // engine waits (LOADING) for the new section, and the end of the section
                        // played before must not take it back there.
                        if (bufferSection != null && state == EngineState.PLAYING) {
                            // Example: if the playing buffer ends at charIndex 499, the next
                            // position is charIndex 500; playback moves there only if that is
                            // still before the end of bufferSection.
                            currentBufferSection?.let { sectionToUpdate ->
                                val newStartPosition = sectionToUpdate.end.copy(sectionToUpdate.end.charIndex + 1)
                                Log.d(TAG, newStartPosition.toString())
                                if (newStartPosition < bufferSection!!.end) {
                                    updatePosition(newStartPosition)
                                    updateBufferSection()
                                } else {
                                    updateState(EngineState.ENDED)
                                    player.stop()
                                }
                            }
                        }
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                updateState(EngineState.FAILED)
                when (error.errorCode) {
                    -22 -> {
                        // For this error code the current buffer is loaded again and played from
                        // the time of the current position.
                        currentBuffer?.let {
                            startPlayback(it, speed)
                            player.seekTo(getPlaybackTimeMs())
                            player.play()
                            resumePlayback()
                        }
                    }
                }
            }
        }

    init {
        // Registered once for the engine's lifetime; reset does not remove it.
        player.addLastingListener(playerListener)
    }

    override fun applyVoice(toVoice: Voice) {
        // Audio fetched for the old voice is dropped along with pending fetches. The voice field
        // itself is set only by assignVoice.
        fetchScope.cancel()
        fetchScope = Job()
        sectionsToFetch.clear()
        bufferStore = BufferStore()
    }

    override fun playSection(section: BufferSection) {
        player.stop()
        // The previous buffer's end is checked before the new section replaces bufferSection, so
        // ENDED is judged against the section that was playing.
        updateEndState()
        updateState(EngineState.STOPPED)
        bufferSection = section
        updatePosition(section.start)

        // Safe to unwrap because updatePosition has just set it to section.start.
        val selectedBuffer = bufferStore.getBufferForPosition(position!!)
        if (selectedBuffer == null) {
            // The position loop of the section played before stops too: it would take the
            // position back into that section while this one loads.
            playbackJob.cancel()
            updateState(EngineState.LOADING)
            fetchSectionsToBuffer()
        } else {
            // Seeking uses getPlaybackTimeMs, which needs the position map and marks that
            // startPlayback has just set.
            startPlayback(selectedBuffer, speed)
            player.seekTo(getPlaybackTimeMs())
            player.play()
            resumePlayback()
        }
    }

    override fun assignVoice(newVoice: Voice) {
        voice = newVoice
    }

    /** The ExoPlayer holder this engine plays on. */
    val playback: SpeechifyPlayer
        get() = player

    /** Pauses the audio and the position loop (the caller marks the engine PAUSED). */
    fun pause() {
        player.pause()
        playbackJob.cancel()
        playbackJob = Job()
    }

    /** Plays on from the current position. */
    fun resume() = updateBufferSection()

    /** Drops the sections being fetched. */
    fun cancelFetches() {
        fetchScope.cancel()
        fetchScope = Job()
        sectionsToFetch.clear()
    }

    open fun reset() {
        updateState(EngineState.INITIALIZING)
        position = null
        bufferSection = null
        player.stop()
        playbackJob.cancel()
        playbackJob = Job()
        bufferStore = BufferStore()
        sectionsToFetch.clear()
        lastFetchTimeMillis = null
        currentBufferSection = null
        currentSpeechMarks = null
        positionMapProvider = null
        fetchScope.cancel()
        fetchScope = Job()
        this.listener = null
    }

    private fun getSectionsToFetch(): List<BufferSection> {
        // Snapshot of pending sections, sorted by start.
        val pending = synchronized(sectionsToFetch) {
            // Fetch coroutines remove entries from this list on IO threads; the list's lock keeps
            // them out while it is sorted and copied.
            if (sectionsToFetch.size > 1) sectionsToFetch.sortBy { it.start }
            sectionsToFetch.toTypedArray()
        }
        // The buffered section around the position plus the sections already being fetched
        val bufferedSections = listOfNotNull(
            bufferStore.getAggregateBufferedSectionAroundPosition(position!!),
            *pending,
        )
        // The window, the position and the covered sections go to speechMarks, which picks the
        // sections to request. position must be set before this is called.
        return speechMarks.getSectionsToFetchFromBuffer(prefetchWindowMs, position!!, bufferedSections)
    }

    fun fetchSectionsToBuffer() {
        getSectionsToFetch().forEach { section ->
            if (sectionsToFetch.contains(section)) return@forEach
            // Marked pending before launching, so a second call made before this fetch finishes
            // skips the section.
            sectionsToFetch.add(section)
            Log.d(TAG, "Fetching section: $section")

            // Runs on the IO context under fetchScope, so cancelFetches, applyVoice and reset stop
            // it.
            CoroutineScope(fetchScope + AppCoroutines.ioContext()).launch {
                val result = fetchAudioResponse(section)
                val audioResponse = result.getOrNull()
                // A failed Result marks the engine FAILED and tells the listener; this includes
                // the "Request still active" failure from the 500 ms spacing.
                if (audioResponse == null) {
                    sectionsToFetch.remove(section)
                    updateState(EngineState.FAILED)
                    if (result.isFailure) {
                        listener?.onSectionFailed(record, section, voice, result.exceptionOrNull())
                    }
                    Log.e(TAG, "Section fetching failed")
                    return@launch
                }
                try {
                    val response = audioResponse.response
                    // A response without audio is dropped without changing the engine state.
                    if (response.audioStream == null) {
                        sectionsToFetch.remove(section)
                        Log.e(TAG, "Section fetched without audio: $section")
                        return@launch
                    }
                    // Speech marks returned by the server take precedence; synthesized marks are
                    // used only when none came back.
                    val marks = response.speechMarks?.format() ?: response.synthesizedSpeechMarks
                    val sectionPositionMap = audioResponse.positionMapProvider
                    val audioStream = response.audioStream
                    val format = response.format
                    val voiceName = audioResponse.voice.displayName
                    val requestedVoiceName = audioResponse.requestedVoice.displayName
                    val buffer = PlayerBuffer(section, marks, audioStream, sectionPositionMap, format, voiceName, requestedVoiceName)
                    bufferStore.add(buffer)
                    // Only a section the engine is waiting on restarts playback; prefetched
                    // sections are just stored.
                    if (state == EngineState.LOADING) {
                        // the player is the main thread's
                        withContext(AppCoroutines.mainContext()) { updateBufferSection() }
                    }
                    Log.d(TAG, "Section fetched: $section")
                    sectionsToFetch.remove(section)
                } catch (e: Throwable) {
                    sectionsToFetch.remove(section)
                    Log.e(TAG, "Error fetching section $section", e)
                }
            }
        }
    }

    fun getPlaybackTimeMs(): Long {
        return try {
            // The reading position goes through the buffer's position map before its time is
            // looked up in that buffer's marks; the position loop maps the other way with
            // destToSource.
            val sourcePosition = positionMapProvider!!.sourceToDest(position!!)
            currentSpeechMarks!!.getTimeAtPosition(sourcePosition)
        } catch (e: NullPointerException) {
            // Nothing is loaded for playback yet.
            0L
        }
    }

    fun startPlayback(buffer: PlayerBuffer, speed: Int) {
        // Sets up the media item only; callers seek and call play afterwards.
        currentBuffer = buffer

        val metadata = MediaMetadata.Builder()
            .setTitle(record?.title)
            .setDescription(record?.description)
            .setExtras(
                bundleOf(
                    "EXTRA_SPEED" to speed,
                    "EXTRA_SELECTED_VOICE" to voice.displayName,
                )
            )
            .build()

        // The uri depends on whether the selected voice is a LocalVoice.
        val uri = buffer.uri(voice is Voice.LocalVoice)

        // Example: speed 200 plays at 1.0x, 300 at 1.5x.
        player.setSpeed(speed / 200f)
        player.setMediaItem(
            MediaItem.Builder()
                .setUri(uri)
                .setMediaMetadata(metadata)
                .build()
        )

        // Tells the listener when the buffer's voice differs from the requested one.
        if (!buffer.isBufferFromRequestedVoice) {
            listener?.onMessage(buffer.voice)
        }

        buffer.source
        // These fields drive the position loop, getPlaybackTimeMs and the STATE_ENDED handling.
        currentBufferSection = buffer.section
        currentSpeechMarks = buffer.speechMarks
        positionMapProvider = buffer.positionMap
        positionMapProvider = buffer.positionMap
        buffer.format
    }

    open fun updateMediaSession() {
        player.updateMediaSession()
    }

    fun updateEndState() {
        // Does nothing unless both a played buffer and a section are set; it only ever sets ENDED,
        // never clears it.
        currentBufferSection?.let { section ->
            bufferSection?.let { bufferedSection ->
                val newStartPosition = section.end.copy(section.end.charIndex + 1)

                if (newStartPosition >= bufferedSection.end) {
                    updateState(EngineState.ENDED)
                }
            }
        }
    }

    open fun stop() {
        // Same order as playSection: ENDED is checked first, then the state becomes STOPPED.
        player.stop()
        updateEndState()
        updateState(EngineState.STOPPED)
    }

    fun resumePlayback() {
        updateState(EngineState.PLAYING)
        playbackJob.cancel()
        playbackJob = Job()
        // Runs on the main context because it reads player.currentPosition. Replacing playbackJob
        // first keeps only one loop running.
        CoroutineScope(playbackJob + AppCoroutines.mainContext()).launch {
            // Keeps the reading position in step with the audio while it plays
            while (isActive) {
                val marks = currentSpeechMarks
                val map = positionMapProvider
                if (marks != null && map != null) {
                    // Player time becomes a marks position, then maps back into reading-position
                    // space.
                    marks.getPositionOfTime(player.currentPosition).let { updatePosition(map.destToSource(it)) }
                }
                delay(100)
            }
        }
    }

    open fun updatePosition(position: PlayerPosition) {
        // Listeners hear only real changes; an unchanged position also skips the section check
        // below.
        val changed = this.position != position
        if (changed) {
            this.position = position
            listener?.onPositionChanged(position)
        }

        if (!changed) return
        // onSectionStarted fires when the buffered section around the position changes to a
        // non-null one. currentSection is still updated when the lookup returns null.
        val section = bufferStore.getAggregateBufferedSectionAroundPosition(position)
        if (section != null && currentSection != section) listener?.onSectionStarted(section)
        currentSection = section
    }

    open suspend fun fetchAudioResponse(section: BufferSection): Result<AudioServerResponse.AudioServerResponseWithPositionMap> {
        // The heading and paragraphs are joined with ". " into one text; the returned position map
        // ties that text back to positions in the section.
        val sectionText = speechMarks.pageTextInSection(section)
        val textWithPositionMap = section.joinChunksTransform(
            listOf(sectionText.heading, *sectionText.paragraphs.toTypedArray()),
            ". ",
        )
        val pageText = SpeechMarks.PageTextInSection(
            paragraphs = listOf(textWithPositionMap.text),
            section = section,
        )

        // A request within 500 ms of the previous one fails. For example, a second section
        // launched in the same fetchSectionsToBuffer pass 10 ms later returns a failure.
        val now = System.currentTimeMillis()
        val lastFetch = lastFetchTimeMillis
        // Requests closer together than this are rejected
        if (lastFetch != null && now - lastFetch < 500L) {
            Log.d(TAG, "fetchBuffer: returned Single.never()")
            return Result.failure(Exception("Request still active"))
        }
        lastFetchTimeMillis = now

        val paragraphs = pageText.paragraphs
        val heading = pageText.heading
        // Each element becomes a p element inside speak, printed on a single line with no
        // indentation.
        val ssml = xml("speak") {
            heading?.let { "p" { -it } }
            paragraphs.forEach { paragraph -> "p" { -paragraph } }
        }.toString(PrintOptions(pretty = false, singleLineTextElements = true, indent = ""))
        Log.d("SSML", ssml)

        val body = JSONObject(
            mapOf(
                "ssml" to ssml,
                "audioFormat" to "mp3",
                "voiceParams" to mapOf(
                    "name" to voice.serverName,
                    "engine" to voice.engine,
                    "languageCode" to voice.languageCode,
                ),
            )
        )
        Log.d(TAG, "Fetching Audio: $body")

        // The cached audio is used when there is one, else it is requested from the server and cached
        val response = try {
            // The cache is keyed on the joined text and voice.name. A miss throws, which sends
            // control to the server request below, as does any other exception from the lookup.
            val cached = audioCacheDao.findAudio(pageText.joined, voice.name)
                ?: throw NoSuchElementException("No cached audio")
            listener?.onAudioCacheEntry(cached.uid)
            AudioServerResponse.fromAudioCache("mp3", cached)
        } catch (e: Exception) {
            val (_, _, result) = serverUrl.httpPost()
                .body(body.toString())
                .header(
                    "Content-Type" to "application/json; charset=UTF-8",
                    "Accept-Base64" to true,
                )
                .awaitStringResponseResult()
            val (data, error) = result
            // A failed request is thrown rather than returned as a failed Result.
            if (data == null) {
                throw error!!
            }
            // The parsed response is cached under the same text and voice that the lookup uses, so
            // the next identical request hits the cache.
            val fetched = Gson().fromJson(data, AudioServerResponse::class.java)
            val cacheId = audioCacheDao.insert(fetched.toCacheable(pageText.joined, voice))
            listener?.onAudioCacheEntry(cacheId)
            fetched
        }
        // The current voice is passed as both the served and the requested voice.
        return Result.success(
            response.withPositionMapProvider(textWithPositionMap.positionMapProvider, voice, voice)
        )
    }

    companion object {
        /**
         * Log tag for every message this engine writes.
         */
        val TAG = RemoteTTSEngine::class.simpleName.toString()
    }
}
