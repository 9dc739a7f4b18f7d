/*
 * A Flow that turns each list of pending records from the input flow into item rows, one row per
 * record in the same order, emitting once per upstream list.
 */
package app.home

import app.localdb.PendingRecordWithAttachments
import app.longtext.ListRow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenAllItemsFlow(private val inputFlow: Flow<List<PendingRecordWithAttachments>>) : Flow<List<ListRow.ItemRow>> {

    override suspend fun collect(collector: FlowCollector<List<ListRow.ItemRow>>) {
       inputFlow.collect { inputList ->
           collector.emit(inputList.map { pendingRecordWithAttachments ->
               ListRow.ItemRow(pendingRecordWithAttachments)
           })
       }
    }
}
