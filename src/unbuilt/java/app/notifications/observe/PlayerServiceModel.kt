package app.notifications.observe

import android.content.Context
import android.speech.tts.TextToSpeech
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import app.auth.LibraryRepository
import app.auth.SubscriptionApi
import app.callbacks.PlayerCallbacks.Highlight
import app.callbacks.PlayerCallbacks.Refresh
import app.callbacks.PlayerCallbacks.SessionEvent
import app.callbacks.flowInterval
import app.localdb.AudioCacheStore
import app.localdb.ProcessedPage
import app.media.MediaSessionUtils
import app.notifications.PlayerNotificationHelper
import app.settings.Preferences
import app.speech.PlayerSession
import app.speech.createSpeechMarks
import app.storage.MediaStorageUtil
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
 * Holds the player state for the service as read-only StateFlows; the collectors started in init
 * run in serviceScope and stop when it is cancelled.
 */
class PlayerServiceModel(
    private val serviceScope: CoroutineScope,
    private val storage: MediaStorageUtil,
    val firestoreRepository: LibraryRepository,
    private val subscriptionRepository: SubscriptionApi,
    private var speedWpm: Int,
    private var voice: Voice,
    private var textToSpeech: TextToSpeech,
    private var textHighlighter: AudioCacheStore,
    private val preferences: Preferences,
    private val mediaSession: MediaSessionCompat,
    private val context: Context,
    private val notificationHelper: PlayerNotificationHelper,

    ) {
    private var job: Job? = null

    private var activeSession: PlayerSession? = null

    private var sessionEnded = false

    private val engineStateFlow: MutableStateFlow<EngineState> = MutableStateFlow(
        EngineState.INITIALIZING
    )

    val engineState: StateFlow<EngineState> = engineStateFlow
        .asStateFlow()

    private val speechMarksFlow: MutableStateFlow<SpeechMarks?> = MutableStateFlow(null)

    private val positionFlow: MutableStateFlow<PlayerPosition> = MutableStateFlow(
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

    private val messageFlow = MutableStateFlow(
        value = null as String?
    )

    val message: StateFlow<String?> = messageFlow.asStateFlow()

    private val bufferFlow = MutableStateFlow(value = null as BufferSection?)

    val buffer: StateFlow<BufferSection?> = bufferFlow.asStateFlow()

    private val speedFlow = MutableStateFlow(speedWpm)

    val speed: StateFlow<Int> = speedFlow.asStateFlow()

    private val offsetFlow = MutableStateFlow(-1L)

    val offset: StateFlow<Long> = offsetFlow.asStateFlow()

    private val voiceFlow = MutableStateFlow(voice)

    val voiceState: StateFlow<Voice> = voiceFlow.asStateFlow()

    private val statusFlow = MutableStateFlow(PlaybackStatus.INITIALIZING)

    val status: StateFlow<PlaybackStatus?> = statusFlow.asStateFlow()

    private val recordFlow = MutableStateFlow<Record?>(null)

    val record: StateFlow<Record?> = recordFlow.asStateFlow()

    private val sessionEventFlow = MutableStateFlow<SessionEvent?>(null)

    val sessionEvent: StateFlow<SessionEvent?> = sessionEventFlow.asStateFlow()

    private val subscriptionFlow = MutableStateFlow<Subscription?>(null)

    val subscription = subscriptionFlow.asStateFlow()

    private val highlightFlow = MutableStateFlow<Highlight?>(null)

    val highlight = highlightFlow.asStateFlow()

    /**
     * Starts null and becomes false on the first subscription emission; load only waits when this
     * is true, so null counts as loaded.
     */
    private val loadingFlow = MutableStateFlow<Boolean?>(null)

    val loading = loadingFlow.asStateFlow()

    private val voiceDowngraded = MutableStateFlow(false)

    private val speedDowngraded = MutableStateFlow(false)

    init {
        serviceScope.launch {
            subscriptionRepository.listenToUserSubscription()
                .collect {
                    subscriptionFlow.value = it
                    loadingFlow.value = false
                }
        }

        // Recomputes the word range whenever marks or position change; distinctUntilChanged keeps
        // the upsell collector from receiving the same range twice.
        serviceScope.launch {
            combine(
                flow = observeSpeechMarks(),
                flow2 = position,
                transform = WordRangeFunction()
            )
                .distinctUntilChanged()
                .collect(
                    UpsellCollector(
                        playerServiceModel = this@PlayerServiceModel
                    )
                )
        }

        // Syncs the remaining words every 5000 ms for as long as serviceScope is active.
        serviceScope.launch {
            flowInterval(
                delayTime = 5000
            ).collect {
                subscriptionRepository.syncWordsLeft()
            }
        }
    }

    val currentPosition: PlayerPosition
        get() = position.value

    fun observeSpeechMarks(): StateFlow<SpeechMarks?> {
        return speechMarksFlow.asStateFlow()
    }

    fun load(
        record: Record,
        pages: List<ProcessedPage>,
        autoPlay: Boolean,
        startCharIndex: Int?,
    ) {
        // Reset comes first, so if the text below turns out empty, activeSession still points at
        // this reset session.
        activeSession?.reset()

        // Publishes the current fields before any downgrade below, which changes only speedWpm and
        // voice, not these flows.
        speedFlow.value = speedWpm
        voiceFlow.value = voice

        recordFlow.value = record

        // While the subscription is still loading no downgrade is applied; autoplay only gets a
        // wait message.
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

                if (voiceState.value.isPremium()) {
                    Log.d("ListenViewModel", "Downgrading voice ${subscription.value}")
                    voice = Voice.getDefaultVoice(textToSpeech)
                    voiceDowngraded.value = true
                    exceedingStuff.add("voice has been changed to a non HD voice")
                }

                // Speeds above 400 wpm are capped to 400 for the new session.
                if (speed.value > 400) {
                    Log.d("ListenViewModel", "Downgrading speed")
                    speedWpm = 400
                    speedDowngraded.value = true
                    exceedingStuff.add("speed has been changed to 300 words per minute")
                }

                // With both downgrades the message reads "Your <voice note> and <speed note>".
                if (exceedingStuff.isNotEmpty() && autoPlay) {
                    val v = "Your ${exceedingStuff.joinToString(" and ")}"
                    messageFlow.value = v
                }
            }
        }

        // Pages are ordered by index and pages without parsed text are skipped; the rest are
        // joined with single spaces, so "a" and "b" give "a b".
        val sortedPages = pages.sortedBy { it.index }
        val pageTextList = sortedPages
            .mapNotNull { it.parsedText }
        val engineState = pageTextList.joinToString(" ")
            .trim()

        // Text that is empty or only whitespace marks the engine FAILED and leaves pages, marks
        // and status unchanged.
        if (engineState.isEmpty()) {
            engineStateFlow.value = EngineState.FAILED
            return
        }

        // Marks and the session use speedWpm after any cap, so a downgraded speed applies to this
        // session.
        val speechMarks = createSpeechMarks(pageTextList, speedWpm)
        val playerSession = PlayerSession(
            speechMarks = speechMarks,
            wordsPerMinute = speedWpm,
            voice = voice,
            textHighlighter = textHighlighter,
            textToSpeech = textToSpeech,
            record = record,
            audioFileCache = storage,
            preferences = preferences
        )
        this.activeSession = playerSession
        sessionEnded = false

        val sessionListener = PlayerListener(this)
        playerSession.listener = sessionListener

        // The listener is attached after the session is created, so the session's current state,
        // position and section are passed to it here directly.
        sessionListener.onStateChanged(playerSession.state)
        playerSession.position?.let { position ->
            sessionListener.onPositionChanged(position)
        }
        playerSession.currentSection?.let {
            sessionListener.onSectionStarted(it)
        }

        // A start index of zero or less counts as no start index.
        if (startCharIndex != null && startCharIndex > 0) {
            val startPosition = PlayerPosition(charIndex = startCharIndex)
            // The notification is updated only for autoplay; the position flow is set here
            // directly.
            activeSession?.setPosition(startPosition, updateNotification = autoPlay)
            positionFlow.value = startPosition

            if (autoPlay) {
                MediaSessionUtils.update(mediaSession, Refresh)
            }
        } else if (autoPlay) {
            val playerSession = activeSession
            playerSession?.playSection(section = speechMarks.completeSection)
        }

        pagesFlow.value = pages
        updateMarks(
            speechMarks,
            updatePosition = true
        )
        statusFlow.value = if (autoPlay) PlaybackStatus.PLAYING else PlaybackStatus.READY
    }

    fun setPlaybackStatus(playbackStatus: PlaybackStatus) {
        when (playbackStatus) {
            PlaybackStatus.PLAYING -> {
                val playerSession = activeSession
                // With no session, play reloads the current record with the known pages from the
                // start; nothing happens when no record is set.
                if (playerSession == null) {
                    record.value?.let { load(it, pages.value, autoPlay = true, startCharIndex = null) }
                    return
                }

                val isSubscriptionValid = subscription.value.isValid()
                // Without a valid subscription a premium voice is swapped for the default on every
                // play.
                if (!isSubscriptionValid && voiceState.value.isPremium()) {
                    val defaultVoice = Voice.getDefaultVoice(textToSpeech)
                    voice = defaultVoice
                    playerSession.setVoice(voice, updateNotification = false)
                }

                // PAUSED resumes through updateBufferSection, ENDED and STOPPED restart the
                // complete section, and other states refresh the buffer, replaying the buffered
                // section if that throws NullPointerException. A null buffer does nothing.
                if (playerSession.state == EngineState.PAUSED) {
                    playerSession.updateBufferSection()
                } else {
                    val restartStates = listOf(EngineState.ENDED, EngineState.STOPPED)
                    if (restartStates.contains(playerSession.state)) {
                        // Throws if no speech marks have been published yet.
                        playerSession.playSection(observeSpeechMarks().value!!.completeSection)
                    } else {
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

                // Status is set only for PLAYING; pause and stop change the engine state alone.
                statusFlow.value = playbackStatus
            }

            PlaybackStatus.PAUSED -> {
                activeSession?.let {
                    it.pause()
                    it.updateState(EngineState.PAUSED)
                }
            }

            PlaybackStatus.STOPPED -> activeSession?.let {
                try {
                    // A failing release is ignored so that fetches are still cancelled and the
                    // session stopped.
                    it.playback.release()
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
     * With updatePosition, position and buffer are reset to the start and complete section of the
     * new marks; otherwise only the marks are replaced.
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
}
