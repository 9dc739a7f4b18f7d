/*
 * Player listener that, once ExoPlayer reports playback ended, marks the engine ENDED and then
 * calls the player's finish.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.Player

class PlaybackEndListener(private val engine: SpeechPlayer): Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // 4: playback has ended
        if (playbackState == 4) {
            engine.state.value = EngineState.ENDED
            engine.player.finish()
        }
    }
}
