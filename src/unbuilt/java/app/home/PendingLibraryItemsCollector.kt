/*
 * Feeds the view model's unfiltered item list from the pending record store. run observes all
 * pending rows when a user is signed in. Each emitted list is passed through filterVisibleItems
 * before it is stored.
 */
package app.home

import app.longtext.ListRow
import com.belmerix.speechify2.screens.home.HomeViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf

class PendingLibraryItemsCollector(
    private val model: HomeViewModel,
) {
    suspend fun run() {
        val flowToCollect: Flow<List<ListRow>> = if (model.libraryRepository.auth.currentUser == null) {
            // When signed out, this flow emits one empty list and completes, so run returns right
            // after.
            flowOf(emptyList())
        } else {
            model.libraryRepository.pendingRecordDao.observeAll()
        }
        flowToCollect.collect(PendingLibraryItemsEmitter(model))
    }

    class PendingLibraryItemsEmitter(
        private val model: HomeViewModel,
    ) : FlowCollector<List<ListRow>> {
        override suspend fun emit(newValues: List<ListRow>) {
            model.unfilteredItemsFlow.value =
                HomeViewModel.filterVisibleItems(model, newValues)
        }
    }
}
