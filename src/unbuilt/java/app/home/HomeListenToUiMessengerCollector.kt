/*
 * Shows each non-null result from the UI messenger as a success snackbar, then clears the flow
 * back to null so each message is shown once.
 */
package app.home

import app.billing.SnackMessage
import app.billing.SnackMessage.SnackType
import com.belmerix.speechify2.screens.home.HomeViewModel
import kotlinx.coroutines.flow.collectLatest

class HomeListenToUiMessengerCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        viewModel.uiMessenger.resultFlow.collectLatest { value ->
            value?.let {
                viewModel.snackbarMessages.value = SnackMessage(
                    value, SnackType.SUCCESS
                )
                // The null this emits is ignored by the let above.
                viewModel.uiMessenger.resultFlow.value = null
            }
        }
    }
}
