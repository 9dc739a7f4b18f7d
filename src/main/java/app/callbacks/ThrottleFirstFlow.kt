/*
 * Each collection starts a fresh last-time of zero, so its first upstream value passes the
 * throttle.
 */
package app.callbacks

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

inline fun <T> Flow<T>.throttleFirst(intervalMillis: Long) = flow<T> {

    val last = Ref.LongRef()

    collect(ThrottleFirstCollector(last, intervalMillis, this))
}
