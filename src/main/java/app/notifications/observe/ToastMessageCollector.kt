/*
 * Relays each message to the media session as a ToastEvent and also shows it as a short Toast,
 * with the service as its context.
 */
package app.notifications.observe

import android.widget.Toast
import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.FlowCollector

internal class ToastMessageCollector(private val service: PlayerService) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val session = service.mediaSession
        MediaSessionDispatcher.dispatch(session, PlayerServiceEvents.ToastEvent(value))
        // The Toast is shown only after the dispatch call returns, so each message produces both
        // the event and the Toast.
        Toast.makeText(service, value, Toast.LENGTH_SHORT).show()
    }
}
