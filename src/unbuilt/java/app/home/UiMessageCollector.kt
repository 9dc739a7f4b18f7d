/*
 * Turns message resource ids from the UI messenger into failure snackbars.
 */
package app.home

import app.billing.SnackMessage
import com.belmerix.speechify2.screens.home.HomeViewModel
import kotlinx.coroutines.flow.FlowCollector

class UiMessageCollector(
    private val model: HomeViewModel,
) {
    suspend fun run() {
        model.uiMessenger.messages
            .collect(UiMessageHandler(model))
    }

    class UiMessageHandler(
        private val model: HomeViewModel,
    ) : FlowCollector<Int?> {
        override suspend fun emit(messageRes: Int?) {
            // Null values are skipped. Resetting the messenger to null afterwards lets the same id
            // arrive again as a change, and the null it emits is ignored by this check.
            messageRes?.let { resId ->
                model.snackbarMessages.value = SnackMessage(
                    messageRes = resId,
                    type = SnackMessage.SnackType.FAILURE
                )
                model.uiMessenger.messages.value = null
            }
        }
    }
}
