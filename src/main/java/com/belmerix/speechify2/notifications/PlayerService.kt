/*
 * Runs the media browser service that owns the app's media session and player notification, and
 * turns session commands into speech engine changes. onCreate must finish before any command
 * arrives. It pulls dependencies, creates the session and its connector, and builds the
 * notification. It then constructs the PlayerServiceModel, which holds the engine, marks,
 * position, voice, speed and subscription state, and starts its observers. MediaSessionCallback,
 * registered as the connector's playback preparer, receives prepare requests and named commands,
 * including those from the notification buttons, and updates that shared view model. onDestroy
 * releases the session and player, cancels the coroutines and drops the engine.
 */
package com.belmerix.speechify2.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.speech.tts.TextToSpeech
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.media.MediaBrowserServiceCompat
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlaybackStatus
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.models.isValid
import com.belmerix.speechify2.screens.home.HomeActivity
import app.billing.AppCoroutines
import app.billing.BufferStateHolder
import app.localdb.AudioCacheStore
import app.storage.SettingsStore
import app.auth.LibraryRepository
import app.auth.SubscriptionApi
import app.notifications.observe.PlayerServiceModel
import app.notifications.observe.PlayerEventListener as PlayerEventListenerObserve
import app.notifications.observe.ForegroundNotificationListener
import app.notifications.observe.MediaDescriptionAdapter
import app.notifications.observe.LastReadPositionSaver
import app.speech.createSpeechMarks
import app.callbacks.PlayerCallbacks.Highlight
import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import com.belmerix.speechify2.R
import com.belmerix.speechify2.notifications.PlaybackCommands
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.AndroidEntryPoint
import playback.SpeechifyPlayer
import javax.inject.Inject
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel

@AndroidEntryPoint
class PlayerService : MediaBrowserServiceCompat() {

    /**
     * Each of these fields is also assigned by inject() at the start of onCreate, before anything
     * else there reads them.
     */
    @Inject
    internal lateinit var preferences: SettingsStore

    @Inject
    internal lateinit var libraryRepository: LibraryRepository

    @Inject
    internal lateinit var tts: TextToSpeech

    @Inject
    internal lateinit var firebaseCrashlytics: FirebaseCrashlytics

    @Inject
    internal lateinit var speechifyPlayer: SpeechifyPlayer

    @Inject
    internal lateinit var subscriptionRepository: SubscriptionApi

    @Inject
    internal lateinit var audioCacheDao: AudioCacheStore

    @Inject
    internal lateinit var uiMessenger: BufferStateHolder

    lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector

    lateinit var viewModel: PlayerServiceModel
    private lateinit var musicPlayerEventListener: PlayerEventListenerObserve

    /**
     * Both scopes run under this one SupervisorJob. A failing observer does not cancel its
     * siblings, and cancelling either scope cancels the job, which stops the coroutines of both.
     */
    private val job = SupervisorJob()
    private val mainScope = CoroutineScope(AppCoroutines.mainContext() + job)
    private val ioScope = CoroutineScope(AppCoroutines.ioContext() + job)

    var isInitialized = false

    /**
     * Every client gets the same root, with no check on package or uid. Its id matches the only
     * case that onLoadChildren answers.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot {
        return BrowserRoot("empty_root_id", null)
    }

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) {
        when (parentId) {
            "empty_root_id" -> {
                // An empty list means the root has no children.
                result.sendResult(mutableListOf())
            }
        }
    }

    fun getSpeechifyPlayer() = speechifyPlayer

    /** Takes the service's dependencies from the app component (Hilt's generated injector in a Gradle build). */
    private fun inject() {
        val component = (application as HiltApplicationBase).generatedComponent() as AppComponent
        preferences = component.preferences.get()
        libraryRepository = component.repository.get()
        tts = component.textToSpeech.get()
        firebaseCrashlytics = component.crashlytics.get()
        speechifyPlayer = component.speechifyPlayer.get()
        subscriptionRepository = component.subscriptionRepository.get()
        audioCacheDao = component.localDatabase.get().getAudioCacheDao()
        uiMessenger = component.bufferStateHolder.get()
    }

    override fun onCreate() {
        inject()
        super.onCreate()

        val sessionActivityPendingIntent =
            PendingIntent.getActivity(
                this,
                0,
                Intent(this, HomeActivity::class.java),
                PendingIntent.FLAG_IMMUTABLE
            )

        mediaSession = MediaSessionCompat(baseContext, "SPEECHIFY_PLAYER", null, sessionActivityPendingIntent).apply {
            // Set an intent that launches the full player UI.
            setSessionActivity(sessionActivityPendingIntent)

            // Sets whether the session can receive transport control events from clients.
            // The default value is `false`.
            isActive = true
        }

        // Publishing the token lets media browser clients connect to this session.
        sessionToken = mediaSession.sessionToken

        mediaSessionConnector = MediaSessionConnector(mediaSession)

        val mediaSessionCallBacks = MediaSessionCallback()

        /**
         * Notifications
         */
        val srcMediaSessionToken = mediaSession.sessionToken
        // Registering the callback as preparer also makes it a command receiver of the connector.
        // Controller sendCommand calls, including those MediaActionProvider makes through the
        // controller below, therefore reach its onCommand.
        mediaSessionConnector.setPlaybackPreparer(mediaSessionCallBacks)
        val notificationListener = ForegroundNotificationListener(this@PlayerService)
        val mediaController = MediaControllerCompat(this, srcMediaSessionToken)
        val mediaDescriptionAdapter = MediaDescriptionAdapter(mediaController)
        val defaultNotificationActionProvider = MediaActionProvider(this, mediaController)

        // Channels exist only from API 26. The id given here must match the channel id passed to
        // the builder below, and IMPORTANCE_LOW posts without sound.
        if (Util.SDK_INT >= 26) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelName = getString(R.string.player_notification_channel_name)
            val channel =
                NotificationChannel("101", channelName, NotificationManager.IMPORTANCE_LOW)
            channel.description = getString(R.string.player_notification_channel_description)
            notificationManager.createNotificationChannel(channel)
        }
        // The same literal serves as notification id and channel id. Because the built-in buttons
        // are switched off below, the custom action receiver supplies the only transport buttons.
        val notificationManager = PlayerNotificationManager.Builder(this, 101, "101")
            .setMediaDescriptionAdapter(mediaDescriptionAdapter)
            .setNotificationListener(notificationListener)
            .setCustomActionReceiver(defaultNotificationActionProvider)
            .setSmallIconResourceId(R.drawable.ic_speechifylogo)
            .setPlayActionIconResourceId(R.drawable.exo_notification_play)
            .setPauseActionIconResourceId(R.drawable.exo_notification_pause)
            .setStopActionIconResourceId(R.drawable.exo_notification_stop)
            .setRewindActionIconResourceId(R.drawable.exo_notification_rewind)
            .setFastForwardActionIconResourceId(R.drawable.exo_notification_fastforward)
            .setPreviousActionIconResourceId(R.drawable.exo_notification_previous)
            .setNextActionIconResourceId(R.drawable.exo_notification_next)
            .build()

        notificationManager.setColor(ContextCompat.getColor(this, R.color.primary))
        // The default actions are replaced by the custom actions of MediaActionProvider
        notificationManager.setUsePreviousAction(false)
        notificationManager.setUseNextAction(false)
        notificationManager.setUseChronometer(false)
        notificationManager.setUseFastForwardAction(false)
        notificationManager.setUsePlayPauseActions(false)
        notificationManager.setUseRewindAction(false)

        // NotificationManager
        val player = getSpeechifyPlayer()
        // ensureInitialized is expected to create the ExoPlayer. If player is still null
        // afterwards, the !! below throws and onCreate fails.
        if (player.player == null) {
            player.ensureInitialized()
        }
        val exoPlayer = player.player!!
        notificationManager.setPlayer(exoPlayer)

        val speed = preferences.selectedSpeed
        // When Voice.getVoice returns null for the stored voice, the default voice is used
        // instead. If TextToSpeech has no default either, the !! throws.
        val voice = Voice.getVoice(tts, preferences.selectedVoice) ?: Voice.getDefaultVoice(tts)!!

        /**
         * ViewModel
         */
        viewModel = PlayerServiceModel(
            mainScope,
            getSpeechifyPlayer(),
            libraryRepository,
            subscriptionRepository,
            speed,
            voice,
            tts,
            audioCacheDao,
            firebaseCrashlytics,
            mediaSession,
            this@PlayerService,
            uiMessenger,
        )

        musicPlayerEventListener = PlayerEventListenerObserve(
            this@PlayerService,
            LastReadPositionSaver(this),
        )
        // The listener is registered on the same player that the notification and the connector
        // use.
        getSpeechifyPlayer().addLastingListener(musicPlayerEventListener)

        /**
         * MediaSessionConnector
         */
        val connectorPlayer = getSpeechifyPlayer()
        // This is the same player that was checked before the notification setup, so this branch
        // runs only if that earlier initialization left it null.
        if (connectorPlayer.player == null) {
            connectorPlayer.ensureInitialized()
        }
        mediaSessionConnector.setPlayer(connectorPlayer.player!!)

        /**
         * Observers
         */
        mainScope.launch { viewModel.observeEngineState() }
        // Position is observed on the IO scope, while the other observers run on the main scope.
        // All of them share the job that onDestroy cancels.
        ioScope.launch { viewModel.observePlayerPosition() }
        mainScope.launch { viewModel.observeSpeed() }
        mainScope.launch { viewModel.observeBuffer() }
        mainScope.launch { viewModel.observeLibraryItems() }
        mainScope.launch { viewModel.observePlaybackActions() }
        mainScope.launch { viewModel.observeState() }
    }

    /**
     * Every method here reads or writes the lateinit viewModel, so a call that arrives before
     * onCreate has built it throws.
     */
    inner class MediaSessionCallback : MediaSessionConnector.PlaybackPreparer {
        override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
            // Missing extras default to no autoplay and a full load. lastCharIndex is null only
            // when extras is null: getInt returns 0 for an absent key, so a bundle without
            // EXTRA_LAST_CHAR_INDEX passes 0 to load.
            val shouldPlay = extras?.getBoolean("EXTRA_SHOULD_PLAY") ?: false
            val lastCharIndex = extras?.getInt("EXTRA_LAST_CHAR_INDEX")
            val isUpdateMediaProgress = extras?.getBoolean("EXTRA_UPDATE_MEDIA") ?: false

            // A full load cancels the previous playbackJob first, so a new document's load
            // replaces any earlier one still running. The update-only path leaves that job alone.
            if (!isUpdateMediaProgress) {
                viewModel.playbackJob?.cancel()
                viewModel.playbackJob = viewModel.scope.launch { viewModel.load(mediaId, shouldPlay, lastCharIndex) }
            } else {
                viewModel.scope.launch { viewModel.updateMedia(mediaId) }
            }

            // In both branches, the status is set right after the coroutine is launched, not after
            // it finishes.
            viewModel.setPlaybackStatus(PlaybackStatus.STOPPED)
        }

        override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {}

        override fun onPrepare(playWhenReady: Boolean) {}

        /**
         * Only preparing and playing from a media id are advertised. The search, URI and plain
         * prepare callbacks do nothing.
         */
        override fun getSupportedPrepareActions(): Long {
            return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
        }

        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) { /* NOOP */ }

        /**
         * valueOf throws for a command that is not a PlaybackCommands name. Every path returns
         * false, whether or not the command was applied.
         */
        override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?): Boolean {

            when (PlaybackCommands.valueOf(command)) {
                PlaybackCommands.LISTENER -> {
                    if (extras == null) return false
                    // -1 marks an absent key, and a positive percentage wins over a char index.
                    // With the end mark at char 2000, 25 percent becomes 2000 × 0.25 = 500. A
                    // percentage of 0 falls through to the char index branch. With no speech marks
                    // the length is 0, so any percentage seeks to 0.
                    val percentageExtra = extras.getInt("EXTRA_PLAYER_POSITION_PERCENTAGE", -1)
                    val charIndexExtra = extras.getInt("EXTRA_PLAYER_CHAR_INDEX", -1)

                    if (percentageExtra > 0) {
                        val charLength = viewModel.speechMarks.value?.endPosition?.charIndex ?: 0
                        val playerPosition = PlayerPosition((charLength * (percentageExtra / 100f)).roundToInt())
                        viewModel.speechEngine?.setPosition(playerPosition)
                        viewModel.positionFlow.tryEmit(playerPosition)
                    } else if (charIndexExtra >= 0) {
                        val playerPosition = PlayerPosition((charIndexExtra))
                        // Each seek sets the engine and emits the same position on positionFlow,
                        // so the view model's position state follows the jump.
                        viewModel.speechEngine?.setPosition(playerPosition)
                        viewModel.positionFlow.tryEmit(playerPosition)
                    }
                }

                PlaybackCommands.SKIP_FORWARD -> {
                    // With no speech marks yet, the command returns before moving anything.
                    // Otherwise the position moves to the start of the next sentence, and skip
                    // backward works the same way toward the previous sentence start.
                    val newPlayerPosition = viewModel.speechMarks.value?.shiftToStartOfNextSentence(viewModel.currentPosition()) ?: return false
                    viewModel.speechEngine?.setPosition(newPlayerPosition)
                    viewModel.positionFlow.tryEmit(newPlayerPosition)
                }
                PlaybackCommands.SKIP_BACKWARD -> {
                    val newPlayerPosition = viewModel.speechMarks.value?.shiftToStartOfPreviousSentence(viewModel.currentPosition()) ?: return false
                    viewModel.speechEngine?.setPosition(newPlayerPosition)
                    viewModel.positionFlow.tryEmit(newPlayerPosition)
                }
                PlaybackCommands.VOICE_CHANGE -> {
                    // Both extras and a Voice parcelable are required, and EXTRA_SHOULD_PLAY reads
                    // false when absent.
                    if (extras == null) return false
                    val shouldPlay = extras.getBoolean("EXTRA_SHOULD_PLAY")
                    val selectedVoice = extras.getParcelable<Voice>("EXTRA_SELECTED_VOICE") ?: return false

                    // block premium voice as free user
                    if (!viewModel.subscription.value.isValid() && selectedVoice.isPremium) {
                        // Without a valid subscription, a premium voice is refused. The session
                        // dispatches PREMIUM_MESSAGE with the voice name, and the engine keeps its
                        // voice.
                        MediaSessionDispatcher.dispatch(mediaSession, PlayerServiceEvents.PlaybackActionEvent(PlayerServiceEvents.PREMIUM_MESSAGE, bundleOf(PlayerServiceEvents.EXTRA_VALUE to selectedVoice.name)))
                        return false
                    }

                    // Once a voice is accepted, the downgrade flag is cleared. Then the engine,
                    // the view model field and voiceFlow all get the new voice.
                    viewModel.voiceDowngraded = false

                    viewModel.speechEngine?.setVoice(selectedVoice, shouldPlay)
                    viewModel.voice = selectedVoice
                    viewModel.voiceFlow.tryEmit(selectedVoice)
                }
                PlaybackCommands.SPEED_CHANGE -> {
                    if (extras == null) return false
                    val shouldPlay = extras.getBoolean("EXTRA_SHOULD_PLAY")
                    // getInt returns 0 when EXTRA_SPEED is missing. The change needs loaded
                    // sentences, because the marks are rebuilt from them.
                    val speed = extras.getInt("EXTRA_SPEED")
                    val sentences = viewModel.sentences.value
                    if (sentences.isEmpty()) return false

                    // block premium speed as free user
                    if (!viewModel.subscription.value.isValid() && speed > 400) {
                        // Speeds above 400 need a valid subscription. A free user asking for 450
                        // gets PREMIUM_MESSAGE carrying "450", the highlight is set to
                        // Highlight(400), and the speed stays unchanged.
                        MediaSessionDispatcher.dispatch(mediaSession, PlayerServiceEvents.PlaybackActionEvent(PlayerServiceEvents.PREMIUM_MESSAGE, bundleOf(PlayerServiceEvents.EXTRA_VALUE to speed.toString())))
                        viewModel.highlightFlow.value = Highlight(400)
                        return false
                    }

                    // update engine
                    viewModel.speechEngine?.apply {
                        // The engine takes the new speed first. It resumes if it was playing or
                        // loading, or if the caller asked to play.
                        this.speed = speed
                        if (state in listOf(EngineState.PLAYING, EngineState.LOADING) || shouldPlay) resume()
                    }

                    // updates
                    viewModel.apply {
                        this.speedWpm = speed
                        // Marks are rebuilt at the new speed from the parsed text of each
                        // sentence, skipping sentences with none. The engine takes them and
                        // resumes again when its ExoPlayer exists and it is playing or loading.
                        val sentencesStrings = viewModel.sentences.value.mapNotNull { it.parsedText }
                        val newMarks = createSpeechMarks(sentencesStrings, speed)
                        viewModel.speechEngine?.apply {
                            this.speechMarks = newMarks

                            // Check if player is initialized and playback state is playing or loading
                            if (this.playback.exoPlayer != null && state in listOf(EngineState.PLAYING, EngineState.LOADING)) {
                                resume()
                            }
                        }

                        // updateMarks is told not to update the position, and speedFlow then
                        // announces the new speed.
                        updateMarks(newMarks, updatePosition = false)
                        speedFlow.tryEmit(speed)
                    }
                }
                PlaybackCommands.PLAY,
                PlaybackCommands.PAUSE,
                -> {
                    // PLAY and PAUSE both toggle on the player's state rather than on their name.
                    // A PLAY while playing or loading sets PAUSED, and a PAUSE while idle sets
                    // PLAYING.
                    if (player.isPlaying || player.isLoading) {
                        viewModel.setPlaybackStatus(PlaybackStatus.PAUSED)
                    } else {
                        viewModel.setPlaybackStatus(PlaybackStatus.PLAYING)
                    }
                }
                else -> {}
            }
            return false
        }
    }

    override fun onDestroy() {
        // Teardown runs in this order: release the session, then the player. Next, cancelling
        // mainScope cancels the shared job, which stops the IO observer too. Last, the engine is
        // reset and dropped before super.onDestroy().
        mediaSession.run {
            release()
        }
        getSpeechifyPlayer().release()
        mainScope.cancel()
        viewModel.speechEngine?.reset()
        viewModel.speechEngine = null

        super.onDestroy()
    }
}
