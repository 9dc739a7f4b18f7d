/*
 * Loads the page items of one record, sorts them by page index and hands them to the view model's
 * item and playlist state. run drops the result if the view model's record id changed while
 * loading, so a slow load for an older record never overwrites a newer one.
 */
package app.home

import app.billing.Resource
import app.localdb.ProcessedPage
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.ListenViewModel

class PageTextUpdater(
    private val viewModel: ListenViewModel,
    private val pageText: String,
) {
    class PageOrderComparator : Comparator<ProcessedPage> {
        override fun compare(a: ProcessedPage, b: ProcessedPage): Int =
            compareValues(a.index, b.index)
    }

    suspend fun run() {
        val result = ListenViewModel.loadRecordItems(viewModel, pageText)
        if (pageText != viewModel.recordIdFlow.value) return
        val record = viewModel.libraryRepository.getRecord(pageText)
        val items = if (result.isSuccess) {
            Resource.Success(
                result.data?.sortedWith(PageOrderComparator()) ?: emptyList()
            )
        } else {
            // A failure without a message falls back to the fixed text "Error".
            Resource.Failure(result.error ?: "Error")
        }
        ListenViewModel.onItemsLoaded(viewModel, items)
        // Playback position comes from the record's stored charIndex, or null when the record is
        // not found.
        ListenViewModel.updatePlaylist(viewModel, items.data ?: emptyList(), record?.charIndex)
    }
}
