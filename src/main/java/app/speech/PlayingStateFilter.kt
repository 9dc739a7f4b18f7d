/*
 * Wraps a flow of engine states and passes on only PLAYING values, and those only while the player
 * reports isPlaying; every other value is dropped. Each collect wraps the downstream collector in
 * a fresh PlayingStateFilterCollector.
 */
package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlayingStateFilter(
    private val source: Flow<EngineState>,
    private val engine: SpeechPlayer
) : Flow<EngineState> {

    class PlayingStateFilterCollector(
        private val downstream: FlowCollector<EngineState>,
        private val engine: SpeechPlayer
    ) : FlowCollector<EngineState> {
        override suspend fun emit(value: EngineState) {
            if (value == EngineState.PLAYING && engine.player.isPlaying) {
                downstream.emit(value)
            }
        }
    }

    override suspend fun collect(collector: FlowCollector<EngineState>) =
        source.collect(PlayingStateFilterCollector(collector, engine))
}
