/*
 * Forwards each EngineState that a flow emits to the service's media session, wrapped in an
 * EngineStateEvent.
 */
package app.notifications.observe

import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.FlowCollector

internal class EngineStateCollector(private val service: PlayerService) : FlowCollector<EngineState> {
    override suspend fun emit(value: EngineState) {
        // The session is read from the service on every emission rather than captured when the
        // collector is built.
        val session = service.mediaSession
        MediaSessionDispatcher.dispatch(session, PlayerServiceEvents.EngineStateEvent(value))
    }
}
