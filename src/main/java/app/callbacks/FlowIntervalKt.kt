/*
 * Builds a cold flow that emits the current wall-clock time in milliseconds, then again every
 * delayMillis until cancelled.
 */
package app.callbacks

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow

fun interval(delayMillis: Long, initialDelayMillis: Long = 0) =
    flow {
        // These are checked on collection, not when interval is called.
        require(delayMillis > 0) { "delayMillis must be positive" }
        require(initialDelayMillis >= 0) { "initialDelayMillis cannot be negative" }
        if (initialDelayMillis > 0L) delay(initialDelayMillis)

        while (true) {
            emit(System.currentTimeMillis())
            delay(delayMillis)
        }
    }.buffer()
