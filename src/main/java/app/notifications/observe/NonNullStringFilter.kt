/*
 * Passes each non-null string to the wrapped collector and silently drops null emissions; empty
 * strings still pass.
 */
package app.notifications.observe

import kotlinx.coroutines.flow.FlowCollector

internal class NonNullStringFilter(private val upstream: FlowCollector<String>) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value != null) upstream.emit(value)
    }
}
