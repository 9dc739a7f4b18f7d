/*
 * Collects toastMessage, skips nulls and hands every non-null string to ToastMessageCollector.
 */
package app.notifications.observe

import com.belmerix.speechify2.notifications.PlayerService

suspend fun ToastMessageSync(service: PlayerService): Unit = service.viewModel.toastMessage.collect(NonNullStringFilter(ToastMessageCollector(service)))
