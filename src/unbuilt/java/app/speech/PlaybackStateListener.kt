package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.k_2
import com.google.android.exoplayer2.r_2
import com.google.android.exoplayer2.y_2
import sk.u_2

class PlaybackStateListener(
    private val engine: SpeechPlayer,
    private val offsetHolder: u_2,
    private val player: k_2,
    private val onDiscontinuity: () -> Unit
) : y_2.e_2 {
    /**
     * On a media item transition, the offset saved for the previous item is added to
     * engine.position, then a new offset is saved.
     */
    override fun O(mediaItem: r_2?, reason: Int) {
        engine.position += offsetHolder.y
        offsetHolder.y = player.i()
        onDiscontinuity()
    }

    override fun z(data: Int) {
        when (data) {
            // 3: ready to play
            3 -> {
                // Saved here so the next transition adds it to the position.
                offsetHolder.y = player.i()
            }
            // 4: playback has ended
            4 -> {
                engine.state.updateState(EngineState.ENDED)
                // On end, player.i() is added directly rather than through offsetHolder.
                engine.position += player.i()
            }
        }
    }
}
