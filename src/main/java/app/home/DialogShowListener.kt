/*
 * Sets up a BottomSheetDialog's sheet view when the dialog is shown, using an integer mode fixed
 * at construction. Mode 0 expands the sheet, stops it from being hidden and attaches a
 * BottomSheetAutoExpandCallback. Any other mode stretches the sheet to the parent's full height,
 * expands it and turns off dragging. The companion object holds one shared instance for each mode.
 */
package app.home

import android.content.DialogInterface
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belmerix.speechify2.R

class DialogShowListener(
    private val mode: Int
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        when (mode) {
            0 -> {
                // The cast throws ClassCastException if this listener is set on a dialog that is
                // not a BottomSheetDialog, and d!! throws if the layout has no design_bottom_sheet
                // view.
                val d = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from<FrameLayout>(d!!)
                behavior.run {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    isHideable = false
                }

                val callback = BottomSheetAutoExpandCallback(behavior)
                // added once: addBottomSheetCallback skips a callback already in the list
                behavior.addBottomSheetCallback(callback)
            }
            else -> {
                // If the sheet view is missing, the null-safe calls skip the layout-params steps,
                // but d!! then throws NullPointerException.
                val d = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val layoutParams = d?.layoutParams
                layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
                d?.layoutParams = layoutParams
                BottomSheetBehavior.from(d!!).state = BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.from(d).isDraggable = false
            }
        }
    }

    companion object {
        @JvmField
        val bottomSheetListener = DialogShowListener(0)

        @JvmField
        val fullHeightListener = DialogShowListener(1)
    }
}
