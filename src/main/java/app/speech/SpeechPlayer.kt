/*
 * Plays speech audio given as base64 MP3 text through a SpeechifyPlayer and tracks the engine
 * state in a StateFlow. playBase64 starts a clip, pause and resume move between PLAYING and
 * PAUSED, and stop ends playback. Each of these writes to state, which positionFlow combines with
 * a 50 ms ticker. A companion helper passes a list of responses to the player's chunk playback,
 * starting at a given index.
 */
package app.speech

import app.callbacks.interval
import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import playback.SpeechifyPlayer
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SpeechPlayer(
    private val settings: FirebaseCrashlytics?,
    val player: SpeechifyPlayer,
    var speed: Int = 220,
) {
    /**
     * Starts at INITIALIZING; every state change in this class writes here, and stateFlow exposes
     * the same flow as read-only.
     */
    val state = MutableStateFlow(EngineState.INITIALIZING)

    val stateFlow: StateFlow<EngineState> = state
    var position = 0L

    // Ticks every 50 ms and emits the current position while playing
    val positionFlow: Flow<Long> = interval(50L)
        .combine(state) { time, state -> CurrentTimeStateMapper()(time, state) }
        .let { PlayingStateFilter(it, this) }
        .map { CurrentTimeCalculator(this)(it) }

    private val playerListener: Player.Listener = PlaybackEndListener(this)

    fun playBase64(
        base64: String,
        pitch: Int,
    ) {
        try {
            // State is set before any player call, so if one of them throws, the catch overwrites
            // it with FAILED.
            state.value = EngineState.PLAYING
            position = 0L
            player.stop()
            val audioSource = MediaItem.Builder()
                .setUri("data:audio/mp3;base64,$base64")
                .setMediaMetadata(MediaMetadata.Builder().setTitle("").build())
                .build()
            player.play(audioSource)
            // Playback speed is pitch divided by 200, so a pitch of 200 gives 1.0 and 300 gives
            // 1.5.
            player.setSpeed(pitch / 200f)
            player.addListener(playerListener)
        } catch (e: Exception) {
            state.value = EngineState.FAILED
        }
    }

    fun pause() {
        try {
            // Acts only when PLAYING; if the player throws, the error is swallowed and the state
            // stays unchanged.
            if (state.value == EngineState.PLAYING) {
                player.pause()
                state.value = EngineState.PAUSED
            }
        } catch (e: Exception) {
        }
    }

    fun resume() {
        try {
            // Acts only when PAUSED; a player error is swallowed before the state becomes PLAYING.
            if (state.value == EngineState.PAUSED) {
                player.resume()
                state.value = EngineState.PLAYING
            }
        } catch (e: Exception) {
        }
    }

    fun stop() {
        // Unlike pause and resume, errors from the player propagate here and the state is not
        // updated.
        player.stop()
        state.value = EngineState.STOPPED
    }

    companion object {
        @JvmStatic
        fun playResponsesFrom(
            speechPlayer: SpeechPlayer,
            responses: List<String>,
            index: Int,
            // same value as ExoPlayer's C.TIME_UNSET
            playFrom: Long = -9223372036854775807L,
            repeatAll: Boolean = false,
            onComplete: () -> Unit,
        ) {
            // An index at or past the end of responses does nothing, and onComplete is never
            // called.
            if (index < responses.size) {
                speechPlayer.player.playChunks(
                    PlayAudioChunksAction(repeatAll, speechPlayer, responses, index, playFrom, onComplete)
                )
            }
        }
    }
}
