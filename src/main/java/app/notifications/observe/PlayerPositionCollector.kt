/*
 * Wraps each PlayerPosition from a flow in a PositionEvent and dispatches it to the service's
 * media session.
 */
package app.notifications.observe

import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.FlowCollector

internal class PlayerPositionCollector(private val service: PlayerService) : FlowCollector<PlayerPosition> {
    override suspend fun emit(value: PlayerPosition) {
        // Because mediaSession is read on each emission, events go to whichever session the
        // service holds at that moment.
        val session = service.mediaSession
        MediaSessionDispatcher.dispatch(session, PlayerServiceEvents.PositionEvent(value))
    }
}
