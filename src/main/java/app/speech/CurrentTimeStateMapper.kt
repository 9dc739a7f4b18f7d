package app.speech

import com.belmerix.speechify2.common.tts.models.EngineState

/**
 * currentTime is accepted but never affects the result.
 */
class CurrentTimeStateMapper {
    // Drops the elapsed time and passes the engine state on
    suspend operator fun invoke(currentTime: Long, state: EngineState): EngineState = state
}
