/*
 * The positive filter runs before distinctUntilChanged, so the offsets 5, 0, 5 dispatch 5 only
 * once.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun ProgressSync(service: PlayerService) = PositiveLongFlow(service.viewModel.offset).distinctUntilChanged().collect(ProgressCollector(service))
