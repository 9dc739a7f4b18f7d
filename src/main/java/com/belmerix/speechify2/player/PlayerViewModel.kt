/*
 * Connects a player screen to a media session. It passes on the connection's LiveData state, keeps
 * the signed-in user's subscription in a StateFlow, and turns each PlayerEvent into a command on
 * the session's media controller. Creating the view model connects the session and starts
 * listening for the subscription. dispatchAction drops every event until the connection reports it
 * is connected. After the subscription has loaded, a premium speed or voice picked without a valid
 * subscription raises a prompt, and the command is still sent. stopPlayback stops the transport
 * and marks the engine stopped.
 */
package com.belmerix.speechify2.player

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.isValid
import app.encoding.TransportUtils.toBundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.notifications.observe.PlayerEvent
import app.notifications.observe.PlayerEvent.Forward
import app.notifications.observe.PlayerEvent.Pause
import app.notifications.observe.PlayerEvent.Play
import app.notifications.observe.PlayerEvent.PlayPause
import app.notifications.observe.PlayerEvent.PlayerCharIndex
import app.notifications.observe.PlayerEvent.PlayerPositionChanged
import app.notifications.observe.PlayerEvent.PlayerPositionPercentage
import app.notifications.observe.PlayerEvent.Rewind
import app.notifications.observe.PlayerEvent.SpeedChanged
import app.notifications.observe.PlayerEvent.VoiceChanged
import media.MediaSessionConnection
import com.belmerix.speechify2.notifications.PlaybackCommands
import kotlinx.coroutines.Job
import app.auth.SubscriptionRepository
import app.notifications.observe.PlayerEvent.SubscriptionPrompt
import app.billing.AppCoroutines
import app.billing.SingleLiveEvent

class PlayerViewModel(
    application: Application,
    @JvmField val mediaSessionConnection: MediaSessionConnection,
    private val subscriptionRepository: SubscriptionRepository
) : AndroidViewModel(application) {

    val isPlaying = mediaSessionConnection.isPlaying
    val engineState = mediaSessionConnection.engineState

    val isLoading = mediaSessionConnection.isLoading
    val playerPosition = mediaSessionConnection.playerPosition
    val nowPlayingTitle = mediaSessionConnection.nowPlayingTitle
    /**
     * Buffering counts as active, so a toggle while buffering pauses. A null playback state maps
     * to false because the safe call yields null and null equals neither constant.
     */
    val isPlaybackActive = mediaSessionConnection.playbackState.map {
        it?.state == PlaybackStateCompat.STATE_PLAYING ||
                it?.state == PlaybackStateCompat.STATE_BUFFERING
    }

    /**
     * Always the negation of isPlaybackActive, so it changes only when that mapping does.
     */
    var isPaused = isPlaybackActive.map {
        !it
    }

    private val mutableSubscriptionPrompt = SingleLiveEvent<SubscriptionPrompt>()
    /**
     * The cast hands observers the prompt event read-only, while this class alone sets values on
     * the mutable field.
     */
    val subscriptionPrompt = mutableSubscriptionPrompt as LiveData<SubscriptionPrompt>

    private val mutableSubscription = MutableStateFlow<Subscription?>(null)
    val subscription = mutableSubscription.asStateFlow()
    /**
     * Starts as null rather than true and becomes false only after the first subscription
     * emission. Until then, the premium check in dispatchAction is skipped, because null is not
     * equal to false.
     */
    private val isSubscriptionLoading = MutableStateFlow<Boolean?>(null)

    var currentText: String = ""

    private var subscriptionJob: Job? = null

    init {
        mediaSessionConnection.connect()
        // The same routine that runs after a later sign-in, so the first listener is started here
        // with no previous job to cancel.
        onUserSignedIn()
    }

    /** Follows the signed-in user's subscription (again, after a sign-in). */
    fun onUserSignedIn() {
        // Cancelling the previous collector keeps a single listener writing mutableSubscription
        // after repeated sign-ins, so an older user's stream cannot overwrite the new one.
        subscriptionJob?.cancel()
        subscriptionJob = viewModelScope.launch(AppCoroutines.ioContext()) {
            subscriptionRepository.listenToUserSubscription().collect {
                mutableSubscription.value = it
                isSubscriptionLoading.value = false
            }
        }
    }

    fun dispatch(action: PlayerEvent) = dispatchAction(action)

    fun dispatchAction(action: PlayerEvent) {
        // Both false and a not-yet-set null value count as disconnected, and the event is dropped
        // without any command or prompt.
        if (mediaSessionConnection.isConnected.value != true) {
            return
        }

        // Without a valid subscription, picking a premium speed or voice shows a subscription prompt
        if (isSubscriptionLoading.value == false) {
            // May still be null if the repository emitted null. isValid is called on the nullable
            // value directly.
            val sub = mutableSubscription.value

            when (action) {
                is SpeedChanged -> {
                    if (!sub.isValid()) {
                        // Only speeds strictly above 400 prompt. For example, 450 with an invalid
                        // subscription gives SubscriptionPrompt(premiumSpeed = 450), while exactly
                        // 400 gives none.
                        if (action.speed > 400) {
                            mutableSubscriptionPrompt.setValue(
                                SubscriptionPrompt(shouldPrompt = true, premiumSpeed = action.speed))
                        }
                    }
                }

                is VoiceChanged -> {
                    if (!sub.isValid() && action.voice.isPremium) {
                        mutableSubscriptionPrompt.setValue(
                            SubscriptionPrompt(shouldPrompt = true, premiumVoiceName = action.voice.name))
                    }
                }

                else -> {
                }
            }
        }

        // This block runs whatever the check above decided. A prompt is only a signal to the UI,
        // and the speed or voice command below is still sent.
        when (action) {
            is Forward -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.SKIP_FORWARD.name,
                toBundle(),
                null
            )

            is Pause -> mediaSessionConnection.mediaController.sendCommand(
                "PAUSE",
                null,
                null
            )

            is Play -> mediaSessionConnection.mediaController.sendCommand(
                "PLAY",
                null,
                null
            )

            is Rewind -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.SKIP_BACKWARD.name,
                toBundle(),
                null
            )

            is SpeedChanged -> {
                run {
                    // shouldPlay travels with the speed so that the session can decide whether to
                    // resume after applying it. The same pattern applies to voice changes.
                    mediaSessionConnection.mediaController.sendCommand(
                        PlaybackCommands.SPEED_CHANGE.name,
                        toBundle(
                            "EXTRA_SHOULD_PLAY" to action.shouldPlay,
                            "EXTRA_SPEED" to action.speed
                        ),
                        null
                    )
                }
            }

            is VoiceChanged -> {
                run {
                    mediaSessionConnection.mediaController.sendCommand(
                        PlaybackCommands.VOICE_CHANGE.name,
                        toBundle(
                            "EXTRA_SHOULD_PLAY" to action.shouldPlay,
                            "EXTRA_SELECTED_VOICE" to action.voice
                        ),
                        null
                    )
                }
            }

            is PlayerPositionChanged -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.LISTENER.name,
                toBundle("EXTRA_PLAYER_POSITION" to action.playerPosition),
                null
            )

            is PlayerPositionPercentage -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.LISTENER.name,
                toBundle("EXTRA_PLAYER_POSITION_PERCENTAGE" to action.percentage),
                null
            )

            is PlayerEvent.Select -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.LISTENER.name,
                toBundle("EXTRA_PLAYER_CHAR_INDEX" to action.charIndex),
                null
            )

            is PlayerCharIndex -> mediaSessionConnection.mediaController.sendCommand(
                PlaybackCommands.LISTENER.name,
                toBundle("EXTRA_PLAYER_CHAR_INDEX" to action.charIndex),
                null
            )

            is PlayPause, PlayerEvent.Clicked -> {
                // The toggle reads the mapped playback state at dispatch time. A false or null
                // value sends PLAY.
                if (isPlaybackActive.value == true) {
                    mediaSessionConnection.mediaController.sendCommand("PAUSE", null, null)
                } else {
                    mediaSessionConnection.mediaController.sendCommand("PLAY", null, null)
                }
            }

            else -> {
            }
        }
    }

    fun stopPlayback() {
        // Any exception from stop() is printed and swallowed, so the engine state below is still
        // set.
        try {
            mediaSessionConnection.transportControls.stop()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        // Writing the connection's mutable engine state directly means engineState observers see
        // STOPPED even when the transport stop threw.
        mediaSessionConnection.mutableEngineState.value = EngineState.STOPPED
    }
}
