/*
 * Sets the speed dialog container's bottom margin to slideOffset times the slider height minus
 * 32dp.
 */
package app.home

import android.util.TypedValue
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.roundToInt

/**
 * Updates the layout margins.
 */
class LayoutMarginUpdater(
    val fragment: SpeedSettingsDialog,
    val slideOffset: Float,
) : Runnable {
    override fun run() {
        val layoutParams = fragment.binding.container.layoutParams as ConstraintLayout.LayoutParams

        val offset = fragment.requireContext().resources.displayMetrics.let {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, it).roundToInt()
        }
        val totalHeight = fragment.binding.slider.height

        // For example, with a 300px slider and 32dp = 84px at density 2.625, an offset of 0.5
        // gives round(0.5 × 216) = 108px.
        layoutParams.bottomMargin = (slideOffset * (totalHeight - offset)).roundToInt()
        // Reassigning the params is what applies the new margin.
        fragment.binding.container.layoutParams = layoutParams
    }
}
