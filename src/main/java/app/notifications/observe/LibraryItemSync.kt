/*
 * Collects currentRecord and drops null records and null or blank ids before anything is
 * dispatched.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService

suspend fun LibraryItemSync(service: PlayerService): Unit = service.viewModel.currentRecord.collect(ItemIdFilter(LibraryItemCollector(service)))
