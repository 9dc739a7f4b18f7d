/*
 * Dispatches each Long it receives to the service's media session as a ProgressEvent.
 */
package app.notifications.observe

import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.FlowCollector

internal class ProgressCollector(private val service: PlayerService) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        val session = service.mediaSession
        // In ProgressSync this value is already positive and differs from the value dispatched
        // before it.
        MediaSessionDispatcher.dispatch(session, PlayerServiceEvents.ProgressEvent(value))
    }
}
