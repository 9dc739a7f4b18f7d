/*
 * Emits paged library records for a user. A signed-in user gets a live Firestore query of their
 * records, wrapped in paging that uses the same limit. A null user gets a fixed list of seed
 * records, with hasMore false so that no further pages are requested.
 */
package app.auth

import app.callbacks.firestoreFlow
import app.storage.SeedRecords
import com.belmerix.speechify2.models.PagedList
import com.belmerix.speechify2.models.LibraryItem
import com.google.firebase.firestore.Query
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.emitAll

class LibraryItemsFlow(
    private val repository: LibraryRepository,
    private val limit: Long,
) {
    suspend operator fun invoke(collector: FlowCollector<PagedList<LibraryItem>>, user: FirebaseUser?) {
        val pagedRecordFlow = user?.let {
            // Matches only the user's records that are neither archived nor removed, newest
            // createdAt first, with at most limit documents per query.
            val query = repository.firestore.collection("items")
                .whereEqualTo("owner", user.uid)
                .whereEqualTo("isArchived", false)
                .whereEqualTo("isRemoved", false)
                .whereEqualTo("type", "record")
                .orderBy(
                    "createdAt",
                    Query.Direction.DESCENDING,
                )
                .limit(limit)

            val recordsFlow = callbackFlow { firestoreFlow(query) }
            LibraryPagingFlow(recordsFlow, limit, repository)
        } ?: flowOf(PagedList(SeedRecords.records, hasMore = false))

        // Forwards every page from whichever flow was chosen to the collector.
        collector.emitAll(pagedRecordFlow)
    }
}
