/*
 * Suspends while collecting playerPosition and forwards every value unfiltered to
 * PlayerPositionCollector.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService

suspend fun PlayerPositionSync(service: PlayerService): Unit = service.viewModel.playerPosition.collect(PlayerPositionCollector(service))
