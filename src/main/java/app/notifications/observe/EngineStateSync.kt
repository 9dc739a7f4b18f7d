/*
 * Suspends while collecting the view model's engineState and passes every value to
 * EngineStateCollector.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService

suspend fun EngineStateSync(service: PlayerService): Unit = service.viewModel.engineState.collect(EngineStateCollector(service))
