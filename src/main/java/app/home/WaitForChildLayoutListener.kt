package app.home

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

class WaitForChildLayoutListener(
  private val recyclerView: RecyclerView,
  private val action: () -> Unit,
) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    // Returning while empty keeps the listener registered, so the next layout retries.
    if (recyclerView.childCount <= 0) {
      return
    }

    // call the action once the list has laid out children.
    action.invoke()

    // dispose this listener.
    val div = recyclerView.viewTreeObserver
    // Removing the listener after the action makes it run at most once.
    div.removeOnGlobalLayoutListener(this)
  }
}
