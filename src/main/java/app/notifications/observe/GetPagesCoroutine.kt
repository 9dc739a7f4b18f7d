/*
 * Loads a record's text pages into the player model. It fetches the record, then its pages, sorts
 * them by page index, fills a blank description and hands them to model.load. If the record lookup
 * gives null, it returns without loading anything.
 */
package app.notifications.observe

import app.localdb.ProcessedPage
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

internal class GetPagesCoroutine(
    private val model: PlayerServiceModel,
    private val documentId: String,
    private val enabled: Boolean,
    private val startIndex: Int?,
) {
    suspend fun execute() {
        val record = model.firestoreRepository.getRecord(documentId) ?: return
        // Only the first collected list passes enabled as load's autoPlay argument; later
        // emissions pass false.
        var isFirst = enabled
        val result = model.firestoreRepository.getRecordPagesWithText(documentId)

        flowOf(result.data)
            .filterNotNull()
            .map { (it as List<ProcessedPage>).sortedWith(PageOrderComparator) }
            .distinctUntilChanged(PageDiffFunction::areSame)
            .collect {
                // A blank description becomes at most the first 120 characters of the lowest-index
                // page's text, or an empty string when there is no page or text.
                if (record.description.isNullOrBlank()) {
                    record.description = it.firstOrNull()?.parsedText?.take(120) ?: ""
                }
                model.load(record, it, isFirst, startIndex)
                isFirst = false
            }
    }

    private object PageOrderComparator : Comparator<ProcessedPage> {
        override fun compare(a: ProcessedPage, b: ProcessedPage): Int = compareValues(a.index, b.index)
    }

    private object PageDiffFunction {
        /**
         * Lists count as the same when their page texts are equal after joining with the default
         * ", " separator, with null text read as empty.
         */
        fun areSame(
            old: List<ProcessedPage>,
            new: List<ProcessedPage>,
        ): Boolean =
            old.joinToString { it.parsedText.orEmpty() } == new.joinToString { it.parsedText.orEmpty() }
    }
}
