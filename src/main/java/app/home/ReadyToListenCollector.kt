/*
 * Turns each non-null value on the messenger's ready flow into a snackbar offering to play the
 * latest article, then resets the flow to null so the signal is consumed. collect suspends for as
 * long as the flow is collected.
 */
package app.home

import app.billing.SnackMessage
import app.billing.SnackMessage.Action as SnackAction
import kotlinx.coroutines.flow.filterNotNull
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeViewModel
import kotlinx.coroutines.flow.collectLatest

class ReadyToListenCollector(private val viewModel: HomeViewModel) {
    suspend fun collect() {
        viewModel.uiMessenger.readyFlow.filterNotNull().collectLatest {
            viewModel.snackbarMessages.postValue(SnackMessage(
                message = R.string.document_ready_to_listen,
                action = SnackAction(
                    R.string.home_activity_action_listen,
                    HomeViewModel.PendingAction.PLAY_LATEST_ARTICLE
                )
            ))
            // Resetting to null lets a later value equal to the last one be emitted again, and
            // filterNotNull drops the null itself.
            viewModel.uiMessenger.readyFlow.value = null
        }
    }
}
