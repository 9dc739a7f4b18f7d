/*
 * Keeps the home screen's item list in step with two row sources. run combines the latest list
 * from each flow, with first's rows before second's, and collects the result into the view model,
 * suspending until the combined flow completes or the coroutine is cancelled. Each emission
 * replaces currentItems.
 */
package app.home

import app.longtext.ListRow
import com.belmerix.speechify2.screens.home.HomeViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

class HomeLibraryItemsCollector(
    private val firstFlow: Flow<List<ListRow>>,
    private val secondFlow: Flow<List<ListRow>>,
    private val model: HomeViewModel,
) {
    suspend fun run() {
        // combine emits only after both flows have produced a value, then again on each new value
        // from either.
        val combined = combine(firstFlow, secondFlow) { first, second ->
            LibraryItemsMerger().merge(first, second)
        }

        var emitterCollector = LibraryItemsEmitter(model)

        combined.collect(emitterCollector)
    }

    class LibraryItemsEmitter(
        private val model: HomeViewModel,
    ) : FlowCollector<List<ListRow>> {
        override suspend fun emit(newItems: List<ListRow>) {
            val lastItem = newItems.lastOrNull()
            if (lastItem is ListRow.ItemRow) {
                // The last row's id becomes the selected page only if it is an item row; an empty
                // list or another row type leaves the selection unchanged.
                model.selectedPage.value = lastItem.item.details.id
            }
            model.currentItems.value = newItems
        }
    }

    class LibraryItemsMerger {
        suspend fun merge(first: List<ListRow>, second: List<ListRow>): List<ListRow> {
            return first + second
        }
    }
}
