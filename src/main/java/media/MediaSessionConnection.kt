package media

import com.belmerix.speechify2.common.tts.models.EngineState
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app's connection to the player service's media session, as far as Home reads it: what the
 * engine is doing and which record is playing. The player area (issue 7) connects it to the service.
 */
class MediaSessionConnection {
    val engineState = MutableStateFlow(EngineState.INITIALIZING)
    val playingRecordId = MutableStateFlow<String?>(null)
}
