package app.longtext

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import app.home.SpeedSettingsDialog

/**
 * A touch on the speed bands (speed reader at the top to slower at the bottom, as the slider runs) moves the slider to
 * the touched height, as a drag of the slider would.
 */
class SpeedTouchListener(private val dialog: SpeedSettingsDialog) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.action != MotionEvent.ACTION_UP || view.height == 0) return true
        val fraction = (event.y / view.height).coerceIn(0f, 1f)
        val slider = dialog.binding.speedSlider
        slider.progress = slider.max - (fraction * slider.max).toInt()
        view.performClick()
        return true
    }
}
