/*
 * Sends one captured scroll offset into a producer's channel. The send suspends while the
 * channel's buffer is full and throws once the channel is closed.
 */
package onboarding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope

internal class ScrollPositionCollectorCoroutine(private val scrollPosition: ProducerScope<Int>, private val position: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        scrollPosition.send(position)
    }
}
