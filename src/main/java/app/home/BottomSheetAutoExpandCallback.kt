/*
 * Ignores slide updates and reacts only to state changes; when a drag begins, the supplied
 * behavior is set back to expanded, so the sheet cannot be pulled down.
 */
package app.home

import android.view.View
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Expands the bottom sheet whenever the user is dragging it.
 */
class BottomSheetAutoExpandCallback(
  private val behavior: BottomSheetBehavior<FrameLayout>,
) : BottomSheetBehavior.BottomSheetCallback() {
  override fun onSlide(bottomSheet: View, slideOffset: Float) {
  }

  override fun onStateChanged(bottomSheet: View, newState: Int) {
    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
      behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }
  }
}
