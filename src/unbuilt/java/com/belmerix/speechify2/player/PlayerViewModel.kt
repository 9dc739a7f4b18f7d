package com.belmerix.speechify2.player

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.models.Subscription
import com.belmerix.speechify2.models.isValid
import extensions.toBundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import app.sections.Identifiable
import app.sections.Identifiable.Forward
import app.sections.Identifiable.Pause
import app.sections.Identifiable.Play
import app.sections.Identifiable.PlayPause
import app.sections.Identifiable.PlayerCharIndex
import app.sections.Identifiable.PlayerPositionChanged
import app.sections.Identifiable.PlayerPositionPercentage
import app.sections.Identifiable.Rewind
import app.sections.Identifiable.SpeedChanged
import app.sections.Identifiable.VoiceChanged
import media.MediaSessionConnection
import app.auth.SubscriptionRepository
import ui.PlayerEvent.SubscriptionPrompt
import app.billing.AppCoroutines
import app.billing.SingleLiveEvent

class PlayerViewModel(
    application: Application,
    private val mediaSessionConnection: MediaSessionConnection,
    private val subscriptionRepository: SubscriptionRepository
) : AndroidViewModel(application) {

    val isPlaying = mediaSessionConnection.isPlaying
    val engineState = mediaSessionConnection.engineState

    val isLoading = mediaSessionConnection.isLoading
    val playerPosition = mediaSessionConnection.playerPosition
    val nowPlayingTitle = mediaSessionConnection.nowPlayingTitle
    val isPlaybackActive = Transformations.map(mediaSessionConnection.playbackState) {
        it?.state == PlaybackStateCompat.STATE_PLAYING ||
                it?.state == PlaybackStateCompat.STATE_BUFFERING
    }

    var isPaused = Transformations.map(isPlaybackActive) {
        !it
    }

    private val mutableSubscriptionPrompt = SingleLiveEvent<SubscriptionPrompt>()
    val subscriptionPrompt = mutableSubscriptionPrompt as LiveData<SubscriptionPrompt>

    private val mutableSubscription = MutableStateFlow<Subscription?>(null)
    val subscription = mutableSubscription.asStateFlow()
    private val isSubscriptionLoading = MutableStateFlow<Boolean?>(null)

    var currentText: String = ""

    init {
        viewModelScope.launch(AppCoroutines.ioContext()) {
            subscriptionRepository.listenToUserSubscription().collect {
                mutableSubscription.value = it
                isSubscriptionLoading.value = false
            }
        }
    }

    fun dispatchAction(action: Identifiable) {
        if (isPlaying.value != true) {
            return
        }

        // Without a valid subscription, picking a premium speed or voice shows a subscription prompt
        if (isSubscriptionLoading.value == false) {
            val sub = mutableSubscription.value

            when (action) {
                is SpeedChanged -> {
                    if (!sub.isValid()) {
                        if (action.speed > 400) {
                            mutableSubscriptionPrompt.value =
                                SubscriptionPrompt(shouldPrompt = true, premiumSpeed = action.speed)
                        }
                    }
                }

                is VoiceChanged -> {
                    if (!sub.isValid() && action.voice.isPremium()) {
                        mutableSubscriptionPrompt.value =
                            SubscriptionPrompt(shouldPrompt = true, premiumVoiceName = action.voice.name)
                    }
                }

                else -> {
                }
            }
        }

        when (action) {
            is Forward -> mediaSessionConnection.mediaController.sendCommand(
                "FORWARD",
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
                "REWIND",
                toBundle(),
                null
            )

            is SpeedChanged -> {
                if (isPaused.value != true) {
                    mediaSessionConnection.mediaController.sendCommand(
                        "SPEED",
                        toBundle(
                            "EXTRA_SHOULD_PLAY" to action.shouldPlay,
                            "EXTRA_SPEED" to action.speed
                        ),
                        null
                    )
                }
            }

            is VoiceChanged -> {
                if (isPaused.value != true) {
                    mediaSessionConnection.mediaController.sendCommand(
                        "VOICE",
                        toBundle(
                            "EXTRA_SHOULD_PLAY" to action.shouldPlay,
                            "EXTRA_SELECTED_VOICE" to action.voice
                        ),
                        null
                    )
                }
            }

            is PlayerPositionChanged -> mediaSessionConnection.mediaController.sendCommand(
                "PLAYER_POSITION",
                toBundle("EXTRA_PLAYER_POSITION" to action.playerPosition),
                null
            )

            is PlayerPositionPercentage -> mediaSessionConnection.mediaController.sendCommand(
                "PLAYER_POSITION",
                toBundle("EXTRA_PLAYER_POSITION_PERCENTAGE" to action.percentage),
                null
            )

            is PlayerCharIndex -> mediaSessionConnection.mediaController.sendCommand(
                "PLAYER_POSITION",
                toBundle("EXTRA_PLAYER_CHAR_INDEX" to action.charIndex),
                null
            )

            is PlayPause -> {
                if (isPlaybackActive.value == true) {
                    mediaSessionConnection.mediaController.sendCommand("PAUSE", null, null)
                } else {
                    mediaSessionConnection.mediaController.sendCommand("PLAY", null, null)
                }
            }
        }
    }

    fun stopPlayback() {
        try {
            mediaSessionConnection.transportControls.stop()
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        mediaSessionConnection.mutableEngineState.value = EngineState.STOPPED
    }
}
