/*
 * Producer block for a channel-backed flow. It emits the ScrollView's vertical offset on every
 * scroll change and detaches its listener when the flow's channel closes.
 */
package onboarding

import android.view.View
import android.widget.ScrollView
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

internal class ScrollFlowCoroutine(private val scrollView: ScrollView, private val owner: LifecycleCoroutineScope) : suspend (ProducerScope<Int>) -> Unit {

    override suspend fun invoke(scope: ProducerScope<Int>) {
        // Each scroll position is sent to the flow from the lifecycle scope.
        val listener =
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                owner.launch(block = ScrollPositionCollectorCoroutine(scope, scrollY))
            }

        scrollView.setOnScrollChangeListener(listener)
        // Suspends until the channel closes. The view holds a single scroll listener, so clearing
        // it to null removes this one.
        scope.awaitClose {
            scrollView.setOnScrollChangeListener(null)
        }
    }
}
