/*
 * When the dialog is shown, finds its Material bottom sheet container, stretches it to the
 * parent's full height, opens it expanded, skips the collapsed state and blocks hiding. It then
 * registers the callback supplied by the given ListenBottomSheet. If the container is not found,
 * nothing is changed.
 */
package app.home

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.belmerix.speechify2.screens.home.ListenBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetShowListener(private val sheet: ListenBottomSheet) : DialogInterface.OnShowListener {
  override fun onShow(di: DialogInterface) {
    // open the sheet at full height and fully expanded
    val bottomSheet =
      (di as BottomSheetDialog).findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
    if (bottomSheet != null) {
      val behavior = BottomSheetBehavior.from(bottomSheet)

      val p = bottomSheet.layoutParams
      p.height = ViewGroup.LayoutParams.MATCH_PARENT
      // Reassigning the layout params applies the new height.
      bottomSheet.layoutParams = p

      behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
      behavior.skipCollapsed = true
      behavior.isHideable = false

      behavior.addBottomSheetCallback(sheet.bottomSheetCallback)
    }
  }
}
