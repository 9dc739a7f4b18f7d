/*
 * Adapts a flow of Resource-wrapped document snapshots into Resource-wrapped Records, converting
 * each upstream value as it arrives.
 */
package app.auth

import app.billing.Resource
import com.belmerix.speechify2.models.Record
import com.google.firebase.firestore.DocumentSnapshot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RecordFlow(
    private val upstream: Flow<@JvmSuppressWildcards Resource<DocumentSnapshot>>,
) : Flow<Resource<Record?>> {

    override suspend fun collect(collector: FlowCollector<Resource<Record?>>) {
        upstream.collect(RecordCollector(collector))
    }

    class RecordCollector(
        private val collector: FlowCollector<Resource<Record?>>,
    ) : FlowCollector<Resource<DocumentSnapshot>> {
        override suspend fun emit(value: Resource<DocumentSnapshot>) {
            // DocumentToRecord returns null for a null snapshot, which is why the Record type
            // passed downstream is nullable.
            val mapped = value.map(DocumentToRecord)
            collector.emit(mapped)
        }
    }
}
