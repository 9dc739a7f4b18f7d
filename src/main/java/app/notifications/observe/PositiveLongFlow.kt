/*
 * Wraps a Long flow so that each collector receives only positive values, filtered as they are
 * collected.
 */
package app.notifications.observe

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PositiveLongFlow(private val upstream: Flow<Long>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(PositiveLongFilter(collector))
    }
}
