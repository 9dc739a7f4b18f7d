/*
 * Wraps an Int flow so that every collection collects the upstream anew. Each value passes through
 * a filtering collector before downstream sees it.
 */
package onboarding

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NonZeroFilterFlow(private val upstream: Flow<Int>) : Flow<Int> {

    override suspend fun collect(downstream: FlowCollector<Int>) {
        // Values are checked and forwarded inside the upstream's own emit call, with no buffering.
        upstream.collect(NonZeroFilterCollector(downstream))
    }

    private class NonZeroFilterCollector(private val downstream: FlowCollector<Int>) : FlowCollector<Int> {

        // Only values equal to zero are passed on.
        override suspend fun emit(value: Int) {
            if (value == 0) downstream.emit(value)
        }
    }
}
