/*
 * Uses collectLatest, so a new sessionEvent cancels any dispatch still suspended for the previous
 * event.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.collectLatest

suspend fun PlaybackActionSync(service: PlayerService) = service.viewModel.sessionEvent.collectLatest { PlaybackActionCollector(service, it) }
