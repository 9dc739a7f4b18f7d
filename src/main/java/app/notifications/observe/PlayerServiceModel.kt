/*
 * Holds a playback service's player state as read-only StateFlows backed by private or internal
 * mutable ones, and drives one TTSEngine built for each loaded record. load publishes speed, voice
 * and record and may downgrade voice and speed without a valid subscription. It then joins the
 * sorted pages' text into speech marks, creates the engine, wires a PlayerListener to it, and
 * seeds position, marks, buffer and status. setPlaybackStatus routes play, pause and stop to that
 * engine, reloading the record when no engine exists. The init block starts service-scope
 * coroutines for the subscription, for marks against position and for word syncing; the members at
 * the end expose the same state under other names and start sync jobs that take the service.
 */
package app.notifications.observe

import android.content.Context
import android.speech.tts.TextToSpeech
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import com.belmerix.speechify2.R
import app.auth.LibraryRepository
import app.auth.SubscriptionApi
import app.callbacks.PlayerCallbacks.Highlight
import app.callbacks.PlayerCallbacks.Refresh
import app.callbacks.PlayerCallbacks.SessionEvent
import app.callbacks.interval
import app.localdb.AudioCacheStore
import app.localdb.ProcessedPage
import app.media.MediaSessionUtils
import app.billing.BufferStateHolder
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.speech.TTSEngine
import app.speech.createSpeechMarks
import playback.SpeechifyPlayer
import com.belmerix.speechify2.common.tts.models.BufferSection
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlaybackStatus
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.SpeechMarks
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.isValid
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * speedWpm and voice are vars because load and setPlaybackStatus overwrite them when a
 * subscription check downgrades them, and the flows are then updated to match.
 */
class PlayerServiceModel(
    private val serviceScope: CoroutineScope,
    private val storage: SpeechifyPlayer,
    val firestoreRepository: LibraryRepository,
    internal val subscriptionRepository: SubscriptionApi,
    internal var speedWpm: Int,
    internal var voice: Voice,
    private var textToSpeech: TextToSpeech,
    private var textHighlighter: AudioCacheStore,
    private val preferences: FirebaseCrashlytics,
    private val mediaSession: MediaSessionCompat,
    internal val context: Context,
    internal val notificationHelper: BufferStateHolder,

    ) {
    private var job: Job? = null

    /** Where the engines fetch speech: the tts_server_url setting (tests point it at their stand-in). */
    var ttsServerUrl: String = context.getString(R.string.tts_server_url)

    /**
     * The engine for the loaded record: null until a load creates one, replaced by each load that
     * gets past the empty-text check, and driven by setPlaybackStatus.
     */
    internal var activeSession: TTSEngine? = null

    /**
     * Cleared by load once a new engine has been created.
     */
    internal var sessionEnded = false

    internal val engineStateFlow: MutableStateFlow<EngineState> = MutableStateFlow(
        EngineState.INITIALIZING
    )

    val engineState: StateFlow<EngineState> = engineStateFlow
        .asStateFlow()

    /**
     * Written only through updateMarks and read through observeSpeechMarks or speechMarks.
     */
    private val speechMarksFlow: MutableStateFlow<SpeechMarks?> = MutableStateFlow(null)

    /**
     * Starts at character 0 before any record is loaded.
     */
    internal val positionFlow: MutableStateFlow<PlayerPosition> = MutableStateFlow(
        PlayerPosition(
            charIndex = 0
        )
    )

    val position: StateFlow<PlayerPosition> = positionFlow
        .asStateFlow()

    val pagesFlow: MutableStateFlow<List<ProcessedPage>> = MutableStateFlow(
        listOf(
        )
    )

    val pages: StateFlow<List<ProcessedPage>> = pagesFlow
        .asStateFlow()

    internal val messageFlow = MutableStateFlow(
        value = null as String?
    )

    val message: StateFlow<String?> = messageFlow.asStateFlow()

    internal val bufferFlow = MutableStateFlow(value = null as BufferSection?)

    val buffer: StateFlow<BufferSection?> = bufferFlow.asStateFlow()

    internal val speedFlow = MutableStateFlow(speedWpm)

    val speed: StateFlow<Int> = speedFlow.asStateFlow()

    internal val offsetFlow = MutableStateFlow(-1L)

    val offset: StateFlow<Long> = offsetFlow.asStateFlow()

    internal val voiceFlow = MutableStateFlow(voice)

    val voiceState: StateFlow<Voice> = voiceFlow.asStateFlow()

    internal val statusFlow = MutableStateFlow(PlaybackStatus.INITIALIZING)

    /**
     * Typed nullable for readers, although the backing flow starts at INITIALIZING and is written
     * only with non-null statuses.
     */
    val status: StateFlow<PlaybackStatus?> = statusFlow.asStateFlow()

    private val recordFlow = MutableStateFlow<Record?>(null)

    val record: StateFlow<Record?> = recordFlow.asStateFlow()

    internal val sessionEventFlow = MutableStateFlow<SessionEvent?>(null)

    val sessionEvent: StateFlow<SessionEvent?> = sessionEventFlow.asStateFlow()

    private val subscriptionFlow = MutableStateFlow<Subscription?>(null)

    val subscription = subscriptionFlow.asStateFlow()

    internal val highlightFlow = MutableStateFlow<Highlight?>(null)

    val highlight = highlightFlow.asStateFlow()

    /**
     * Null until the first subscription value arrives, then false; load reads it before deciding
     * on downgrades.
     */
    private val loadingFlow = MutableStateFlow<Boolean?>(null)

    val loading = loadingFlow.asStateFlow()

    internal var voiceDowngraded = false

    private val speedDowngraded = MutableStateFlow(false)

    init {
        // Each subscription emission replaces the cached subscription and clears loading, so load
        // and setPlaybackStatus can read the latest value without suspending.
        serviceScope.launch {
            subscriptionRepository.listenToUserSubscription()
                .collect {
                    subscriptionFlow.value = it
                    loadingFlow.value = false
                }
        }

        serviceScope.launch {
            // Recomputes whenever either the marks or the position changes; distinctUntilChanged
            // keeps the collector from getting an equal value twice in a row, such as a position
            // write that yields the same result.
            combine(
                observeSpeechMarks(),
                position,
            ) { marks, position -> WordRangeFunction(marks, position) }
                .distinctUntilChanged()
                .collect(
                    UpsellCollector(
                        model = this@PlayerServiceModel
                    )
                )
        }

        serviceScope.launch {
            // Calls syncWordsLeft on each emission of interval(5000), for as long as serviceScope
            // lives.
            interval(
                delayMillis = 5000
            ).collect {
                subscriptionRepository.syncWordsLeft()
            }
        }
    }

    /**
     * A snapshot of the position at call time; it does not follow later changes.
     */
    val currentPosition: PlayerPosition
        get() = position.value

    fun observeSpeechMarks(): StateFlow<SpeechMarks?> {
        return speechMarksFlow.asStateFlow()
    }

    /**
     * On empty text it stops after publishing speed, voice and record and setting FAILED; the
     * previous engine is reset but stays assigned.
     */
    fun load(
        record: Record,
        pages: List<ProcessedPage>,
        autoPlay: Boolean,
        startCharIndex: Int?,
    ) {
        // Resets the previous engine before the flows start describing the new record.
        activeSession?.reset()

        // Publishes the current fields before any downgrade below; a downgrade publishes its new
        // values to these flows as well.
        speedFlow.value = speedWpm
        voiceFlow.value = voice

        recordFlow.value = record

        // Downgrades are considered only when loading is not reported true; while it is, an
        // autoplay request just gets a wait message and keeps the current voice and speed.
        if (loading.value == true) {
            if (autoPlay) {
                messageFlow.value =
                    "Please wait while we fetch your subscription details"
            }
        } else {
            val isSubscriptionValid =
                subscription.value.isValid()
            // Without a valid subscription, premium voices and high speeds are downgraded
            if (!isSubscriptionValid && autoPlay) {
                val exceedingStuff = ArrayList<String>()

                if (voiceState.value.isPremium) {
                    Log.d("ListenViewModel", "Downgrading voice ${subscription.value}")
                    voice = Voice.getDefaultVoice(textToSpeech)!!
                    voiceFlow.value = voice
                    voiceDowngraded = true
                    exceedingStuff.add("voice has been changed to a non HD voice")
                }

                // Caps speed at 400 wpm: 550 becomes 400, while exactly 400 is left unchanged.
                if (speed.value > 400) {
                    Log.d("ListenViewModel", "Downgrading speed")
                    speedWpm = 400
                    speedFlow.value = speedWpm
                    speedDowngraded.value = true
                    exceedingStuff.add("speed has been changed to 300 words per minute")
                }

                if (exceedingStuff.isNotEmpty() && autoPlay) {
                    // Reasons are joined with " and ", so two downgrades produce one message
                    // beginning "Your voice has been changed".
                    val v = "Your ${exceedingStuff.joinToString(" and ")}"
                    messageFlow.value = v
                }
            }
        }

        // Orders pages by index and drops those with null parsedText before joining with single
        // spaces: pages indexed 2 "world" and 1 "hello" give "hello world". Because of the trim,
        // whitespace-only text also counts as empty.
        val sortedPages = pages.sortedBy { it.index }
        val pageTextList = sortedPages
            .mapNotNull { it.parsedText }
        val engineState = pageTextList.joinToString(" ")
            .trim()

        if (engineState.isEmpty()) {
            engineStateFlow.value = EngineState.FAILED
            return
        }

        // Marks are built from the separate page texts, not the joined string, at the speed left
        // after any downgrade.
        val speechMarks = createSpeechMarks(pageTextList, speedWpm)
        val playerSession = TTSEngine(
            speechMarks = speechMarks,
            speed = speedWpm,
            voice = voice,
            audioCacheDao = textHighlighter,
            tts = textToSpeech,
            record = record,
            speechifyPlayer = storage,
            firebaseCrashlytics = preferences
        )
        // Copies the current URL onto the engine; a later change to ttsServerUrl does not reach
        // this engine.
        playerSession.serverUrl = ttsServerUrl
        this.activeSession = playerSession
        sessionEnded = false

        val sessionListener = PlayerListener(this)
        playerSession.listener = sessionListener

        // Replays the engine's current state, position and section to the listener, since they
        // were set before it was attached.
        sessionListener.onStateChanged(playerSession.state)
        playerSession.position?.let { position ->
            sessionListener.onPositionChanged(position)
        }
        playerSession.currentSection?.let {
            sessionListener.onSectionStarted(it)
        }

        // A start index above 0 seeks instead of starting at the beginning; with autoPlay it also
        // forces a buffer fetch and refreshes the media session. An index of 0 or null plays the
        // complete section only with autoPlay; without autoPlay nothing starts.
        if (startCharIndex != null && startCharIndex > 0) {
            val startPosition = PlayerPosition(charIndex = startCharIndex)
            activeSession?.setPosition(startPosition, forceBufferFetch = autoPlay)
            positionFlow.value = startPosition

            if (autoPlay) {
                MediaSessionUtils.update(mediaSession, Refresh)
            }
        } else if (autoPlay) {
            val playerSession = activeSession
            playerSession?.playSection(section = speechMarks.completeSection)
        }

        // Gets the pages in the order given, not the sorted order used for the text.
        pagesFlow.value = pages
        // updateMarks resets the position to the marks' start, so the start index is written again
        // afterwards: with startCharIndex 120 the position ends at 120.
        updateMarks(
            speechMarks,
            updatePosition = true
        )
        if (startCharIndex != null && startCharIndex > 0) {
            positionFlow.value = PlayerPosition(charIndex = startCharIndex)
        }
        // Set from autoPlay alone, also when the load started by seeking.
        statusFlow.value = if (autoPlay) PlaybackStatus.PLAYING else PlaybackStatus.READY
    }

    /**
     * Only PLAYING writes statusFlow; PAUSED and STOPPED change only the engine's state, and any
     * other status is ignored.
     */
    fun setPlaybackStatus(playbackStatus: PlaybackStatus) {
        when (playbackStatus) {
            PlaybackStatus.PLAYING -> {
                val playerSession = activeSession
                // With no engine, the current record is reloaded with autoPlay and load sets
                // PLAYING itself; with no record, nothing happens.
                if (playerSession == null) {
                    record.value?.let { load(it, pages.value, autoPlay = true, startCharIndex = null) }
                    return
                }

                // A premium voice left from before the subscription lapsed is swapped for the
                // default voice before resuming, without forcing a buffer fetch.
                val isSubscriptionValid = subscription.value.isValid()
                if (!isSubscriptionValid && voiceState.value.isPremium) {
                    val defaultVoice = Voice.getDefaultVoice(textToSpeech)!!
                    voice = defaultVoice
                    voiceFlow.value = voice
                    playerSession.setVoice(voice, forceBufferFetch = false)
                }

                // A paused engine resumes through updateBufferSection; an ended or stopped one
                // restarts from the complete section of the current marks.
                if (playerSession.state == EngineState.PAUSED) {
                    playerSession.updateBufferSection()
                } else {
                    val restartStates = listOf(EngineState.ENDED, EngineState.STOPPED)
                    if (restartStates.contains(playerSession.state)) {
                        playerSession.playSection(observeSpeechMarks().value!!.completeSection)
                    } else {
                        // In any other state, playback resumes only when a buffer section is
                        // known; if updateBufferSection throws NullPointerException, that section
                        // is passed to playSection instead.
                        buffer.value?.let {
                            try {
                                playerSession.updateBufferSection()
                                MediaSessionUtils.update(mediaSession, Refresh)
                            } catch (exception: NullPointerException) {
                                playerSession.playSection(it)
                            }
                        }
                    }
                }

                statusFlow.value = playbackStatus
            }

            PlaybackStatus.PAUSED -> {
                activeSession?.let {
                    it.pause()
                    it.updateState(EngineState.PAUSED)
                }
            }

            // Exceptions from stopping playback are ignored, so cancelling fetches, stopping and
            // marking the engine STOPPED still run.
            PlaybackStatus.STOPPED -> activeSession?.let {
                try {
                    it.playback.stop()
                } catch (exception: Exception) {
                }

                it.cancelFetches()
                it.stop()
                it.updateState(EngineState.STOPPED)
            }

            else -> {
            }
        }
    }

    /**
     * With updatePosition, the position moves to the marks' start and the buffer to their complete
     * section; without it, only the marks change and position and buffer keep their old values.
     */
    fun updateMarks(
        marks: SpeechMarks,
        updatePosition: Boolean,
    ) {
        if (updatePosition) {
            positionFlow.value = marks.startPosition
            speechMarksFlow.value = marks
            bufferFlow.value = marks.completeSection
        } else {
            speechMarksFlow.value = marks
        }
    }

    // ---- what PlayerService and the observe/* pieces read (added: the service's side of the model) ----

    /** The running load of a record; a new load cancels it. */
    var playbackJob: Job? = null

    /**
     * From here on, members give the service other names for the same flows and state; each getter
     * returns the objects above, not copies.
     */
    val scope: CoroutineScope
        get() = serviceScope

    val speechMarks: StateFlow<SpeechMarks?>
        get() = observeSpeechMarks()

    /** The engine playing the loaded record. */
    var speechEngine: TTSEngine?
        get() = activeSession
        set(value) {
            // Unlike load, replacing the engine here neither resets the old one nor attaches a
            // listener.
            activeSession = value
        }

    fun currentPosition(): PlayerPosition = currentPosition

    /** The loaded record's pages. */
    val sentences: StateFlow<List<ProcessedPage>>
        get() = pages

    val currentRecord: StateFlow<Record?>
        get() = record

    val playerPosition: StateFlow<PlayerPosition>
        get() = position

    val toastMessage: StateFlow<String?>
        get() = message

    /** Loads record [mediaId] with its pages (and plays it when [autoPlay]). */
    suspend fun load(mediaId: String, autoPlay: Boolean, startCharIndex: Int?) =
        GetPagesCoroutine(this, mediaId, autoPlay, startCharIndex).execute()

    /** Reloads record [mediaId]'s pages (edited text) without playing. */
    suspend fun updateMedia(mediaId: String) = UpdatePageTextCoroutine(this, mediaId).execute()

    private val service get() = context as com.belmerix.speechify2.notifications.PlayerService

    /**
     * The sync jobs below take the service, obtained by casting context.
     */
    suspend fun observeEngineState(): Unit = EngineStateSync(service)
    suspend fun observePlayerPosition(): Unit = PlayerPositionSync(service)
    /**
     * Sends every speed value, starting with the current one, to the media session as a SPEED
     * event holding it under "value"; collecting a StateFlow never completes, so this returns only
     * on cancellation.
     */
    suspend fun observeSpeed(): Unit = speed.collect {
        app.media.MediaSessionDispatcher.dispatch(mediaSession, SessionEvent("SPEED", android.os.Bundle().apply { putInt("value", it) }))
    }
    /**
     * Runs progress and toast syncing side by side; coroutineScope returns only after both finish,
     * and a failure in one cancels the other.
     */
    suspend fun observeBuffer() = kotlinx.coroutines.coroutineScope {
        launch { ProgressSync(service) }
        launch { ToastMessageSync(service) }
    }
    suspend fun observeLibraryItems(): Unit = LibraryItemSync(service)
    suspend fun observePlaybackActions(): Unit = PlaybackActionSync(service)
    /**
     * Pushes each non-null highlight to the media session until cancelled.
     */
    suspend fun observeState() = PlayerObserveStateJob(service)()
}
