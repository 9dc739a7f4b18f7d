/*
 * Computes the current playback time: ExoPlayer's position within the current chunk while playing,
 * otherwise 0, plus the engine's position offset built up from earlier chunks.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState

class CurrentTimeCalculator(
    private val engine: SpeechPlayer
) {
    suspend operator fun invoke(state: EngineState): Long {
        // Returns the currentTime progress of the current audio
        val playback = engine.player.exoPlayer
        return (if (engine.player.isPlaying) {
            (playback?.currentPosition ?: 0L)
        } else {
            0L
        }) + engine.position
    }
}
