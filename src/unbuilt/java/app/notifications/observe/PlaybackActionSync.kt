package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService
import od.a_2

/**
 * The lambda's value may be null, and PlaybackActionCollector then dispatches nothing.
 */
suspend fun PlaybackActionSync(service: PlayerService) = a_2.l(service.viewModel.sessionEvent) { PlaybackActionCollector(service, it) }
