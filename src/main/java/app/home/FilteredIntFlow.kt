/*
 * Passes on only the zero values from its source Int flow and drops every other value.
 */
package app.home

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FilteredIntFlow(
    private val source: Flow<Int>,
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) =
        source.collect { value ->
            if (value == 0) {
                collector.emit(value)
            }
        }
}
