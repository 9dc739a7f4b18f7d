package app.home

import app.billing.Resource
import com.belmerix.speechify2.screens.home.ListenViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.mapLatest

suspend fun ListenViewModel.getPages() {
    // mapLatest drops a page load still running when another record id arrives.
    recordIdFlow.filterNotNull().mapLatest {
        libraryRepository.getRecordPagesWithText(it)
    }.mapLatest {
        // Pages come back sorted by index; success without data yields an empty list.
        if (it.isSuccess) {
            it.data?.sortedWith(PageSortComparator())?.let { sortedItems ->
                Resource.Success(sortedItems)
            } ?: Resource.Success(emptyList())
        } else {
            Resource.Failure(it.error ?: "Error")
        }
    }.collectLatest { resource ->
        ListenViewModel.onItemsLoaded(this, resource)
        // The id is read again here rather than taken from the loaded pages.
        recordIdFlow.value?.let {
            libraryRepository.getRecord(it)?.let { item ->
                ListenViewModel.updatePlaylist(this, resource.data ?: emptyList(), item.charIndex)
            }
        }
    }
}
