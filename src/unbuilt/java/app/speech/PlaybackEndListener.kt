package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import com.google.android.exoplayer2.y_2

class PlaybackEndListener(private val engine: SpeechPlayer): y_2.e_2 {
    override fun z(playbackState: Int) {
        // 4: playback has ended
        if (playbackState == 4) {
            engine.state.updateState(EngineState.ENDED)
            engine.player.finish()
        }
    }
}
