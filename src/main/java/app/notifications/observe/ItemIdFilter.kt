package app.notifications.observe

import com.belmerix.speechify2.models.Record
import kotlinx.coroutines.flow.FlowCollector

// Forwards only records whose id is present and not blank.
internal class ItemIdFilter(private val upstream: FlowCollector<Record>) : FlowCollector<Record?> {
    override suspend fun emit(value: Record?) {
        // A null id fails the == true check, as does an empty or whitespace-only id.
        if (value != null && value.id?.isNotBlank() == true) upstream.emit(value)
    }
}
