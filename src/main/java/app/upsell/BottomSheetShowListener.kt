/*
 * When a BottomSheetDialog is shown, expands its internal design_bottom_sheet container fully and
 * turns off dragging, so the user cannot swipe it down to collapse or hide.
 */
package app.upsell

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belmerix.speechify2.R

object BottomSheetShowListener :
  DialogInterface.OnShowListener {
  override fun onShow(di: DialogInterface) {
    // Any other kind of DialogInterface throws ClassCastException here.
    val bottomSheetDialog = di as BottomSheetDialog
    val bottomSheetInternal =
      bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
    val behavior = BottomSheetBehavior.from(bottomSheetInternal!!)
    behavior.state = BottomSheetBehavior.STATE_EXPANDED
    BottomSheetBehavior.from(bottomSheetInternal).isDraggable = false
  }
}
