/*
 * Turns an upstream flow of library item lists into a flow of list rows. Each call to collect
 * wraps the downstream collector in an adapter, and that adapter converts every list before
 * passing it on.
 */
package app.home

import app.longtext.ListRow
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps library items to list rows, cutting each description down to its first 120 characters. */
class LibraryItemsFlow(private val upstream: Flow<List<LibraryItem>>) : Flow<List<ListRow.LibraryItemRow>> {
    class LibraryItemsCollector(private val collector: FlowCollector<List<ListRow.LibraryItemRow>>) : FlowCollector<List<LibraryItem>> {
        override suspend fun emit(value: List<LibraryItem>) {
            collector.emit(value.map {
                // Every item is cast to Record, so any other item type throws here. Because apply
                // edits that same object, anyone holding the item sees the shortened description,
                // or an empty string where it was null.
                ListRow.LibraryItemRow((it as Record).apply {
                    description = description?.take(120) ?: ""
                })
            })
        }
    }

    override suspend fun collect(collector: FlowCollector<List<ListRow.LibraryItemRow>>) {
        upstream.collect(LibraryItemsCollector(collector))
    }
}
