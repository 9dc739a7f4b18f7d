/*
 * Loads pages for the latest id on recordIdFlow, sorts them by index into a Resource, and passes
 * them to the ListenViewModel with the record's char index to rebuild the playlist; a new id
 * cancels work still running for the previous one.
 */
package app.home

import app.billing.Resource
import app.localdb.ProcessedPage
import com.belmerix.speechify2.screens.home.ListenViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest

suspend fun ListenViewModel.getPages() {
    recordIdFlow.filterNotNull().mapLatest { id ->
        id to libraryRepository.getRecordPagesWithText(id)
    }.mapLatest { (id, it) ->
        val resource: Resource<List<ProcessedPage>> = if (it.isSuccess) {
            // A successful result with null data becomes an empty list.
            it.data?.sortedWith(PageSortComparator())?.let { sortedItems ->
                Resource.Success(sortedItems)
            } ?: Resource.Success(emptyList())
        } else {
            Resource.Failure(it.error ?: "Error")
        }
        id to resource
    }.collectLatest { (id, resource) ->
        ListenViewModel.onItemsLoaded(this, resource)
        // The id is taken from the loaded pages rather than read again here.
        libraryRepository.getRecord(id)?.let { item ->
            ListenViewModel.updatePlaylist(this, resource.data ?: emptyList(), item.charIndex)
        }
    }
}
