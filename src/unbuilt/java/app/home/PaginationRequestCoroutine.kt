package app.home

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.launch

/**
 * Listens to scrolls of [rv] and sends a pagination request to this channel when the scroll
 * position comes within [preloadCount] of the value reported by the layout manager. The scroll
 * listener is removed once the channel is closed.
 */
suspend fun ProducerScope<Int>.paginationRequestCoroutine(
  rv: RecyclerView,
  preloadCount: Int,
  lifecycleCoroutineScope: LifecycleCoroutineScope,
) {
  val scope = this@paginationRequestCoroutine

  val callback = object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
      super.onScrolled(recyclerView, dx, dy)
      // Only a StaggeredGridLayoutManager produces requests; any other layout manager returns
      // silently.
      val layoutManager = rv.layoutManager as? StaggeredGridLayoutManager ?: return
      val highestVisible = layoutManager.U()
      // last visible item position of each span
      val lastVisiblePositions = IntArray(layoutManager.N) { index ->
        val spans = layoutManager.O[index]
        if (layoutManager.U) {
          spans.g(0, spans.a.size, false, true, false)
        } else {
          spans.g(spans.a.size - 1, -1, false, true, false)
        }
      }

      // For example, lastVisiblePositions[0] = 20 and preloadCount = 5: highestVisible 22 sends,
      // 25 does not. Each qualifying scroll event sends again.
      if (highestVisible < lastVisiblePositions[0] + preloadCount) {
        // send suspends and onScrolled cannot, so it runs in a launched coroutine.
        lifecycleCoroutineScope.launch {
          scope.send(highestVisible)
        }
      }
    }
  }
  rv.h(callback)

  // Suspends until the channel closes, then detaches the scroll listener.
  return awaitClose {
    rv.e0(callback)
  }
}
