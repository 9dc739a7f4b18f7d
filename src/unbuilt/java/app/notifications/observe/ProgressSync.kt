package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService
import od.a_2

/**
 * Offsets of zero or below are removed before a_2.r receives the flow.
 */
suspend fun ProgressSync(service: PlayerService) = a_2.r(PositiveLongFlow(service.viewModel.offset)).collect(ProgressCollector(service))
