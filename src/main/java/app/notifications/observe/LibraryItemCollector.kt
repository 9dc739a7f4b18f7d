/*
 * Sends the id of each incoming Record to the service's media session as an ItemEvent.
 */
package app.notifications.observe

import app.callbacks.PlayerServiceEvents
import app.media.MediaSessionDispatcher
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.FlowCollector

internal class LibraryItemCollector(private val service: PlayerService) : FlowCollector<Record> {
    override suspend fun emit(value: Record) {
        val session = service.mediaSession
        // Only the id is dispatched; in LibraryItemSync, ItemIdFilter has already dropped records
        // whose id is null or blank.
        val id = value.id
        MediaSessionDispatcher.dispatch(session, PlayerServiceEvents.ItemEvent(id))
    }
}
