/*
 * Forwards values downstream only when more than intervalMillis has passed since the last
 * forwarded one; the others are dropped.
 */
package app.callbacks

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

class ThrottleFirstCollector <T> (
    private val last: Ref.LongRef,
    private val intervalMillis: Long,
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {

        val currentTimeMillis = System.currentTimeMillis()

        // With an interval of 500 and last at 1000, a value at 1400 is dropped and one at 1501
        // passes.
        if (currentTimeMillis - last.element > intervalMillis) {
            last.element = currentTimeMillis
            downstream.emit(value)
        }
    }
}
