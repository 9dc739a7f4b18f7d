/*
 * Drives the onboarding listening screen. It loads audio and speech marks for each paragraph of an
 * onboarding script, either from a bundled raw resource or from a text-to-speech server, and plays
 * the script one paragraph at a time through a SpeechPlayer. loadAudioChunks fills audioStreams
 * and chunksByIndex in paragraph order and starts playback once the current paragraph is ready.
 * After that, the player's state flow drives EngineStateCollector, which moves on at each ENDED
 * and stops at skippable or complete steps. The player position is matched against the combined
 * speech marks to give LiveData for highlighting and progress. A voice change cancels the running
 * load and reloads from the current paragraph, and activeScriptKey discards results from a
 * superseded load.
 */
package com.belmerix.speechify2.screens.onboarding

import com.amplitude.api.Amplitude
import android.app.Application
import android.text.Html
import android.text.format.DateUtils
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.AudioServerResponse
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.Voice
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.github.kittinunf.fuel.httpPost
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlin.math.roundToLong
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.onboarding.listening.ChunkSource
import app.onboarding.listening.OnboardingScript
import app.speech.SpeechPlayer
import app.di2.AppComponent
import app.onboarding.listening.OnboardingScriptChunk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import onboarding.ListeningSetupCoroutine

/**
 * Takes the speech player and remote config directly; the secondary constructor resolves both from
 * the application's component.
 */
class ListeningExperienceViewModel(
    application: Application,
    private val playbackController: SpeechPlayer,
    private val firebaseRemoteConfig: FirebaseRemoteConfig
) : AndroidViewModel(application) {

    /** What the default view-model factory calls (the fragment's activityViewModels): the app's player and remote config. */
    constructor(application: Application) : this(
        application,
        ((application as MainApplication).generatedComponent() as AppComponent).speechPlayer.get(),
        (application.generatedComponent() as AppComponent).remoteConfig.get(),
    )

    /**
     * Must be assigned before any load or playback, because the collector, loadAudioChunks,
     * selectVoice and durationSummary all read it.
     */
    lateinit var onboardingScript: OnboardingScript

    /** The remote config that picks the script version. */
    val remoteConfig: FirebaseRemoteConfig
        get() = firebaseRemoteConfig

    /** The script's HTML text, its paragraphs and its word count, as the screen set them. */
    val scriptText = MutableLiveData<String>()
    val scriptParagraphs = MutableLiveData<List<OnboardingScriptChunk>>()
    val scriptWords = MutableLiveData<Int>()

    /** The load of the script's audio; a voice change cancels it. */
    var scriptJob: Job? = null

    /**
     * Audio stream strings in paragraph order; its size is the number of paragraphs ready to play.
     */
    private val audioStreams = mutableListOf<String>()
    /**
     * The paragraph now playing or waiting; only the collector moves it forward, and never past
     * the last paragraph.
     */
    private var currentParagraphIndex = 0
    /**
     * The first paragraph after paragraph 0 whose remote audio failed and fell back to bundled
     * audio; -1 means none.
     */
    var fallbackIndex = -1
    /**
     * The voice name of the latest selectVoice; each load compares it with the key it started
     * with.
     */
    var activeScriptKey: String = ""
    /**
     * Cleared when the script stops at a step; while it is false, startPlayback does nothing.
     */
    private var autoAdvance: Boolean = true
    var playbackJob: Job? = null

    /**
     * The percent is sent as a string, or empty while none is known yet.
     */
    private fun trackChunkListened(
        model: ListeningExperienceViewModel,
    ) {
        trackEvent(
            "onboarding_listening_experience_chunk_listened",
            mapOf("percentCompletion" to model.percentCompletion.value?.toString().orEmpty())
        )
    }

    private inner class EngineStateCollector(
        private val model: ListeningExperienceViewModel
    ) :
        FlowCollector<EngineState> {
        override suspend fun emit(value: EngineState) {
            // The state is published first, so observers see ENDED even when the script then
            // finishes or stops at a step.
            model.mutableEngineState.setValue(value)

            if (value == EngineState.ENDED) {
                val newIndex = model.currentParagraphIndex.inc()
                // Past the last paragraph, the index stays on the last paragraph and completion is
                // signalled instead.
                if (newIndex >= model.onboardingScript.getChunks().size) {
                    model.onCompletedEvent.setValue(true)
                    trackChunkListened(model)
                    trackEvent("onboarding_listening_experience_completed")
                    return
                }
                model.currentParagraphIndex = newIndex
                // A skippable step is checked before a complete one. Either clears autoAdvance, so
                // the script waits until play, setSpeed or onScreenResumed sets it again.
                if (model.onboardingScript.isStepSkippable(newIndex)) {
                    trackChunkListened(model)
                    model.autoAdvance = false
                    model.onFinishedEvent.setValue(true)
                } else if (model.onboardingScript.isStepComplete(newIndex)) {
                    trackChunkListened(model)
                    model.autoAdvance = false
                    model.onLockedEvent.setValue(true)
                } else {
                    // The next paragraph starts at once, or waits in LOADING if its audio has not
                    // arrived.
                    startPlayback(model)
                }
            }
        }
    }

    /**
     * Paragraph index to its word marks, with character offsets and times already shifted into the
     * whole script's text and timeline.
     */
    private val chunksByIndex = mutableMapOf<Int, List<AudioServerResponse.Chunk>>()

    private val mutableEngineState = MutableLiveData(EngineState.INITIALIZING)
    val engineState: LiveData<EngineState> = mutableEngineState

    val elapsedTime: LiveData<String> =
        playbackController.positionFlow
            .map { DateUtils.formatElapsedTime(it / 1000) }
            .asLiveData(viewModelScope.coroutineContext)

    /**
     * Holds the script's total audio length in ms, set at the end of loadAudioChunks, not the
     * current position.
     */
    private val playbackPositionMs = MutableLiveData<Long>()

    val positionText = playbackPositionMs.map { DateUtils.formatElapsedTime(it / 1000) }
    val durationSummary =
        playbackPositionMs.map {
            // For example, 125000 ms gives 125 s, shown as "2 min 5 sec".
            val totalSeconds = it / 1000

            val minutes = totalSeconds / 60
            val seconds = totalSeconds % 60

            @Suppress("MaxLineLength")
            "$minutes min $seconds sec \u2022 ${onboardingScript.countWords()} words"
        }

    val percentCompletion =
        playbackController.positionFlow
            .map { it.toDouble() / (playbackPositionMs.value ?: 0L) * 100 }
            .asLiveData(viewModelScope.coroutineContext)

    val highlightRange: LiveData<Pair<Int, Int>> =
        playbackController.positionFlow
            .map { value ->
                val targetPosition = value.toFloat()
                // Scans every combined mark on each position update. Bounds are inclusive, so at a
                // shared boundary the earlier mark in script order wins.
                val chunk = combineSpeechMarks().chunks.find { chunk ->
                    chunk.startTime <= targetPosition && targetPosition <= chunk.endTime
                }
                if (chunk == null) 0 to 0 else chunk.start to chunk.end
            }
            .asLiveData(viewModelScope.coroutineContext)

    private val onFinishedEvent = MutableLiveData<Boolean>()
    val onFinished: LiveData<Boolean> = onFinishedEvent

    val onLockedEvent = MutableLiveData<Boolean>()
    val onLocked: LiveData<Boolean> = onLockedEvent

    val onCompletedEvent = MutableLiveData<Boolean>()
    val onCompleted: LiveData<Boolean> = onCompletedEvent

    /** The script as shown: its HTML with the tags rendered away (the speech marks' offsets count in this text). */
    val messageText: LiveData<String> = scriptText.map { Html.fromHtml(it).toString() }
    val message: LiveData<String> = messageText

    private val mutableVoice = MutableLiveData<Voice>()
    val voice: LiveData<Voice> = mutableVoice

    /** Set when the user finishes onboarding from this screen. */
    val onboardingCompleted = MutableLiveData<Boolean>()

    val voiceFallbackMessage = MutableLiveData<String>()
    val isUserPaused = MutableLiveData<Boolean>(false)

    val playerState: LiveData<EngineState> = engineState
    val isEngineLoading: LiveData<Boolean> = engineState.map { it == EngineState.LOADING }
    val currentWordRange: LiveData<Pair<Int, Int>> = highlightRange
    val totalTime: LiveData<String> = positionText

    /** Percent of the script played, 0 to 100 (0 while the length is not known yet). */
    val playbackProgress: LiveData<Int> = percentCompletion.map { if (!it.isFinite()) 0 else it.toInt().coerceIn(0, 100) }

    /** Continue is offered once the whole script has been heard. */
    val isContinueEnabled: LiveData<Boolean> = onCompleted

    /** Voice and speed can be changed once the audio is loaded. */
    val isVoiceSelectable: LiveData<Boolean> = engineState.map { it != EngineState.INITIALIZING && it != EngineState.LOADING }
    val isSpeedSelectable: LiveData<Boolean> = isVoiceSelectable

    init {
        // collected on the main thread: the collector sets LiveData values
        viewModelScope.launch {
            // Collection lasts as long as viewModelScope.
            playbackController.stateFlow.collect(EngineStateCollector(this@ListeningExperienceViewModel))
        }

        // Makes the last fetched config values the active ones.
        firebaseRemoteConfig.activate()
    }

    private fun readRawResponse(rawResourceId: Int): AudioServerResponse {
        val gson = Gson()
        val bufferedReader =
            getApplication<MainApplication>().resources.openRawResource(rawResourceId)
                .bufferedReader()
        // use closes the reader even when reading fails.
        val contents = bufferedReader.use { it.readText() }
        return gson.fromJson(contents, AudioServerResponse::class.java)
    }

    private suspend fun fetchRemoteAudio(
        scriptValues: List<String>,
        voice: Voice
    ): AudioServerResponse {
        // Each paragraph's HTML is rendered to plain text, wrapped in its own paragraph element,
        // and the whole is placed inside one speak element.
        val paragraphs = scriptValues.map { Html.fromHtml(it).toString() }
        val ssml = """<speak>${paragraphs.joinToString("") { "<p>$it</p>" }}</speak>"""

        @Suppress("BracesOnIfStatements") val request = JSONObject(
            mapOf(
                "ssml" to ssml,
                "audioFormat" to "mp3",
                "voiceParams" to mapOf(
                    "name" to voice.serverName,
                    "engine" to voice.engine,
                    "languageCode" to voice.languageCode
                )
            )
        )
        val url =
            getApplication<MainApplication>().getString(R.string.tts_server_url)

        val deferred: Request = url.httpPost().body(request.toString())
            .header("Content-Type" to "application/json; charset=UTF-8", "Accept-Base64" to true)
        val (_, _, result) = deferred.awaitStringResponseResult()
        val (jsonObj, error) = result
        // A null value means the request failed; the error is thrown, and loadAudioChunks catches
        // it to fall back to bundled audio.
        if (jsonObj == null) throw error!!

        return Gson().fromJson(jsonObj, AudioServerResponse::class.java)
    }

    private fun combineSpeechMarks(): AudioServerResponse.RemoteSpeechMarks {
        // mutableMapOf keeps insertion order. Entries go in by paragraph, and selectVoice only
        // drops trailing ones, so the flattened list follows the script.
        val combinedChunks = chunksByIndex.values.toList()
            .map { it.toList() }
            .flatten()
        return AudioServerResponse.RemoteSpeechMarks(combinedChunks)
    }

    private fun startPlayback(
        model: ListeningExperienceViewModel,
        position: Long = TIME_UNSET
    ) {
        if (!model.autoAdvance) {
            return
        }

        if (model.currentParagraphIndex == 0) trackEvent("onboarding_listening_experience_started")

        // For example, index 3 with only 3 streams loaded waits; loadAudioChunks calls back in
        // once that paragraph arrives.
        if (model.currentParagraphIndex >= model.audioStreams.size) {
            model.mutableEngineState.setValue(EngineState.LOADING)
            return
        }

        model.showVoiceFallbackMessage()
        // One paragraph at a time: the player reports ENDED at the end of its list, and the
        // collector above moves on paragraph by paragraph (the whole list from here would be
        // played again from each next paragraph). The position starts where the paragraph's
        // speech marks do.
        model.playbackController.position =
            model.chunksByIndex[model.currentParagraphIndex - 1]?.lastOrNull()?.endTime?.toLong() ?: 0L
        SpeechPlayer.playResponsesFrom(
            model.playbackController,
            listOf(model.audioStreams[model.currentParagraphIndex]),
            0,
            playFrom = position,
        ) {}
    }

    /** Loads the script's audio in the current voice (from the main thread: the load sets LiveData values). */
    suspend fun prepareScriptAudio() {
        withContext(Dispatchers.Main) { ListeningSetupCoroutine(this@ListeningExperienceViewModel)(this) }
    }

    /** Play/pause: only a playing or paused engine toggles; a pause is the user's until they play again. */
    fun togglePlayback() {
        // Taps while the engine is initializing, loading or ended are ignored.
        when (engineState.value) {
            EngineState.PLAYING -> {
                isUserPaused.value = true
                playbackController.pause()
            }
            EngineState.PAUSED -> {
                isUserPaused.value = false
                playbackController.resume()
            }
            else -> {}
        }
    }

    /** Goes on with the script after a step that stopped it. */
    fun play() {
        // A pause made by the user blocks the script from resuming itself.
        if (isUserPaused.value == true) return
        autoAdvance = true
        if (engineState.value != EngineState.PLAYING) startPlayback(this)
    }

    /** Plays at [wordsPerMinute] from now on (200 is 1.0x). */
    fun setSpeed(wordsPerMinute: Int) {
        playbackController.speed = wordsPerMinute
        // For example, 300 words per minute gives a player speed of 1.5.
        playbackController.player.setSpeed(wordsPerMinute / 200f)
        // the script waits at its speed step until a speed is picked
        if (onLocked.value == true) {
            onLockedEvent.value = false
            trackEvent("onboarding_listening_experience_speed_selected")
            play()
        }
    }

    /**
     * Reads the rest of the script in [voice]: what was heard stays, the audio from the current
     * paragraph on is fetched again in the new voice.
     */
    fun selectVoice(voice: Voice) {
        // Does nothing when updateVoice returns false.
        if (!onboardingScript.updateVoice(voice)) return
        trackEvent("onboarding_listening_experience_voice_selected")
        playbackController.pause()
        scriptJob?.cancel()
        activeScriptKey = voice.name
        // Keeps the streams of paragraphs already passed; at index 2 with 5 streams, 2 remain.
        while (audioStreams.size > currentParagraphIndex) audioStreams.removeAt(audioStreams.size - 1)
        for (index in currentParagraphIndex until onboardingScript.getChunks().size) chunksByIndex.remove(index)
        mutableVoice.value = voice
        // The key is captured before launch, so a later selectVoice makes this load stale.
        val key = activeScriptKey
        scriptJob = viewModelScope.launch { loadAudioChunks(this@ListeningExperienceViewModel, key) }
    }

    fun pausePlayback() {
        // No pause is sent while audio is loading.
        if (engineState.value != EngineState.LOADING) playbackController.pause()
    }

    fun onScreenResumed() {
        if (isUserPaused.value == true) return

        autoAdvance = true
        // After a stop at a step the engine sits in ENDED, so the paragraph the collector moved to
        // is started.
        if (engineState.value == EngineState.ENDED) startPlayback(this)
        if (engineState.value != EngineState.LOADING) playbackController.resume()
    }

    suspend fun loadAudioChunks(
        model: ListeningExperienceViewModel,
        activeKey: String
    ) {
        model.mutableEngineState.setValue(EngineState.LOADING)

        // A running character offset into the rendered script text and a running time offset in
        // ms, both carried from paragraph to paragraph.
        var offset = 0
        var timeOffset = 0f
        model.onboardingScript.getChunks().forEachIndexed { scriptChunkIndex, scriptChunk ->
            if (scriptChunkIndex < model.currentParagraphIndex) {
                // Traverse the existing ranges to obtain the most recent offset
                model.chunksByIndex[scriptChunkIndex]?.let {
                    // Paragraphs already loaded are not fetched again; their last mark only
                    // restores both offsets.
                    offset = it.last().end + scriptChunk.requiredOffsetAdjustment
                    timeOffset = it.last().endTime
                }
                return@forEachIndexed
            }

            val audioServerResponse = when (val source = scriptChunk.scriptSource) {
                is ChunkSource.RawSource -> model.readRawResponse(source.rawResourceId)
                is ChunkSource.VoiceSource -> try {
                    model.fetchRemoteAudio(
                        scriptValues = scriptChunk.value,
                        voice = source.associatedVoice
                    )
                } catch (e: Exception) {
                    // Fall back to the bundled audio when the remote request fails
                    if (e is CancellationException) return
                    e.printStackTrace()
                    // Only the first failure after paragraph 0 is recorded;
                    // showVoiceFallbackMessage uses it when playback reaches that paragraph.
                    if (scriptChunkIndex != 0 && model.fallbackIndex == -1) {
                        model.fallbackIndex = scriptChunkIndex
                    }
                    model.readRawResponse(source.rawResourceId)
                }
            }

            // A load superseded by a newer voice stops here without touching the lists.
            if (model.activeScriptKey != activeKey) return

            // A response without audio skips the paragraph, leaving both offsets unchanged.
            val audioStream = audioServerResponse.audioStream ?: return@forEachIndexed
            try {
                // The set throws when the index equals the size, and the stream is then appended.
                // Paragraphs load in order, so after trimming to 2 entries, paragraph 2 lands at
                // index 2.
                model.audioStreams[scriptChunkIndex] = audioStream
            } catch (e: Exception) {
                e.printStackTrace()
                model.audioStreams.add(audioStream)
            }

            @Suppress("SpellCheckingInspection")
            audioServerResponse.speechMarks?.let { speechMarks ->
                // Adjust initial start offset
                val updatedChunks = mutableListOf<AudioServerResponse.Chunk>()

                speechMarks.chunks.forEachIndexed { index, retrievedSpeechMarks ->
                    val isLastElement = index == speechMarks.chunks.size - 1
                    val originalEndTime = retrievedSpeechMarks.endTime
                    val updatedTimeChunks = retrievedSpeechMarks.chunks.mapIndexed { chunkI, chunk ->
                        val updatedEnd = when {
                            // The last mark of each group takes the group's end time.
                            chunkI == retrievedSpeechMarks.chunks.size - 1 -> originalEndTime
                            else -> chunk.endTime
                        }

                        // In the first paragraph, the last group of marks ends at the end of its text
                        val chunkOriginalEnd =
                            if (scriptChunkIndex == 0 && isLastElement) {
                                Html.fromHtml(scriptChunk.value.first())
                                    .toString()
                                    .length - 1
                            } else {
                                chunk.end
                            }

                        // Offsets add the group index plus the running offset: group 2, offset
                        // 100, start 5 and end 9 become 107 and 111. Times add timeOffset, and
                        // nested marks are dropped so the list is flat.
                        chunk.copy(
                            start = chunk.start + index + offset,
                            end = chunkOriginalEnd + index + offset,
                            startTime = chunk.startTime + timeOffset,
                            endTime = updatedEnd + timeOffset,
                            chunks = emptyList()
                        )
                    }

                    updatedChunks += updatedTimeChunks
                }

                // The next paragraph continues from this paragraph's last mark.
                offset = updatedChunks.last().end + scriptChunk.requiredOffsetAdjustment
                timeOffset = updatedChunks.last().endTime

                model.chunksByIndex[scriptChunkIndex] = updatedChunks

                // Start playback as soon as the current paragraph has been loaded
                if (scriptChunkIndex == model.currentParagraphIndex &&
                    model.engineState.value != EngineState.PLAYING
                ) {
                    startPlayback(model)
                }
            }
        }

        // The total length is the last mark's end time, rounded (125400.4 becomes 125400). It
        // feeds positionText, durationSummary and percentCompletion.
        model.playbackPositionMs.setValue(
            model.combineSpeechMarks().chunks.last().endTime.roundToLong()
        )
    }

    private fun showVoiceFallbackMessage() {
        // Fires only at the paragraph recorded as the first fallback; -1 never matches.
        if (currentParagraphIndex != fallbackIndex) return
        voiceFallbackMessage.setValue(
            getApplication<MainApplication>().getString(
                R.string.msg_error_voice_changed_to_non_hd_due_to_network_error,
                onboardingScript.getDefaultVoice().displayName
            )
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the player when the view model is cleared.
        playbackController.stop()
    }
}

// Start position meaning "not set"
private const val TIME_UNSET = -9223372036854775807L

private fun trackEvent(eventName: String, properties: Map<String, Any> = emptyMap()) {
    // The name gets an "android_" prefix before it is sent, with the properties as a JSON object.
    Amplitude.getInstance().logEvent("android_$eventName", JSONObject(properties))
    Log.d("AnalyticsManagerLogging", "track: eventName: $eventName, properties : $properties ")
}
