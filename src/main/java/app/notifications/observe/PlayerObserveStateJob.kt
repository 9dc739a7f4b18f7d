/*
 * Mirrors highlights into the service's media session: invoke collects the highlight flow, skips
 * null values and passes each other one to MediaSessionUtils.update, suspending until cancelled.
 */
package app.notifications.observe

import app.media.MediaSessionUtils
import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.collectLatest

class PlayerObserveStateJob(
    private val service: PlayerService,
) {

    suspend operator fun invoke() {
        with(service.viewModel) {
            highlight.collectLatest { session ->
                if (session == null) return@collectLatest
                val mediaSession = service.mediaSession
                MediaSessionUtils.update(mediaSession, session)
            }
        }
    }
}
