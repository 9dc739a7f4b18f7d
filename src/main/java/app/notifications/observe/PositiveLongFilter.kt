/*
 * Forwards only values above zero; zero and negative values are dropped and never reach the
 * wrapped collector.
 */
package app.notifications.observe

import kotlinx.coroutines.flow.FlowCollector

internal class PositiveLongFilter(private val upstream: FlowCollector<Long>) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        if (value > 0L) upstream.emit(value)
    }
}
