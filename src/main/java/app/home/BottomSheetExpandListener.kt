/*
 * Makes a bottom sheet dialog open at full height, already expanded and unable to be dragged; it
 * is set as the dialog's show listener.
 */
package app.home

import android.content.DialogInterface
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belmerix.speechify2.R

object BottomSheetExpandListener : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        val bottomSheet = dialog as BottomSheetDialog
        val bottomSheetPeak =
            bottomSheet.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
        val layoutParams = bottomSheetPeak.layoutParams
        // -1 is MATCH_PARENT; reassigning the params applies the new height.
        layoutParams.height = -1
        bottomSheetPeak.layoutParams = layoutParams
        BottomSheetBehavior.from(bottomSheetPeak).state = BottomSheetBehavior.STATE_EXPANDED
        BottomSheetBehavior.from(bottomSheetPeak).isDraggable = false
    }
}
