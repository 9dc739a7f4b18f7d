/*
 * Turns a flow of Firestore query snapshots into a flow of paged library lists, emitting one
 * PagedList per snapshot. Each collect wraps the downstream collector and collects the upstream
 * through it. The raw document count, taken before filtering, decides both whether seed records
 * are appended and whether more pages exist.
 */
package app.auth

import app.storage.SeedRecords
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.PagedList
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LibraryPagingFlow(
    private val upstream: Flow<@JvmSuppressWildcards QuerySnapshot>,
    private val pageSize: Long,
    private val repository: LibraryRepository,
) : Flow<PagedList<LibraryItem>> {

    override suspend fun collect(collector: FlowCollector<PagedList<LibraryItem>>) {
        upstream.collect(
            LibraryPagingCollector(
                collector,
                pageSize,
                repository
            )
        )
    }

    class LibraryPagingCollector(
        private val collector: FlowCollector<PagedList<LibraryItem>>,
        private val pageSize: Long,
        private val repository: LibraryRepository,
    ) : FlowCollector<QuerySnapshot> {

        override suspend fun emit(value: QuerySnapshot) {
            val documents = value.documents
            // Counted before filtering, so dropped documents cannot make a full page look final.
            val rawCount = documents.size
            // Null mapping results are dropped before the later steps see them.
            val mappedItems = documents
                .asSequence()
                .filter(CreatedAtTimestampCheck)
                .map(RecordMapper)
                .filterNotNull()
                .filter(RootItemFilter)
                .map(DescriptionLoader(repository))
                .toList()
            // A page shorter than the page size gets the seed records appended.
            val finalItems = if (rawCount < pageSize) {
                mappedItems + SeedRecords.records
            } else {
                mappedItems
            }
            // With pageSize 20, 20 documents give true even if only 17 items survive; 5 documents
            // give false, with seeds appended.
            val hasMoreBool = rawCount >= pageSize
            val pagedList = PagedList(items = finalItems, page = pageSize, hasMore = hasMoreBool)
            collector.emit(pagedList)
        }
    }
}
