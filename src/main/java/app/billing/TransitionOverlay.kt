/*
 * Shows a message overlay, with an optional button and icon, inside a container view, and slides
 * it in and out with AndroidX transitions. showThenRemove slides the overlay in from the top. When
 * that slide ends, it waits on the main thread for a delay set by variant and then hands the
 * overlay to ToggleHandler. animateVisibility is the shared helper that starts a slide on the
 * container and then flips the view's visibility.
 */
package app.billing

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.belmerix.speechify2.R

class TransitionOverlay(val overlayView: ViewGroup, val container: ViewGroup, val variant: Int) {

    fun setButton(stringResId: Int, listener: View.OnClickListener) {
        val text = overlayView.resources.getString(stringResId)
        val tv = overlayView.findViewById<TextView>(R.id.textViewButton)
        tv.text = text
        tv.setOnClickListener(listener)
        tv.visibility = View.VISIBLE
    }

    fun setIcon(iconRes: Int) {
        val iv = overlayView.findViewById<ImageView>(R.id.imageViewIcon)
        iv.setImageResource(iconRes)
        iv.visibility = View.VISIBLE
    }

    fun showThenRemove() {
        animateVisibility(this, overlayView, visible = true, duration = 500, gravity = Gravity.TOP) {
            // Variant 0 stays on screen 2750 ms after sliding in, and any other variant stays 1500
            // ms.
            val duration = when (variant) {
                0 -> 2750L
                else -> 1500L
            }
            // Removes the overlay from its container once the delay has passed
            Handler(Looper.getMainLooper()).postDelayed({ ToggleHandler(this)(true) }, duration)
        }
    }

    companion object {
        fun removeOverlay(overlay: TransitionOverlay) {
            // Ends any pending view transition for the overlay and drops both layout transitions
            // first, so the removal below is neither animated nor deferred.
            overlay.container.endViewTransition(overlay.overlayView)
            overlay.overlayView.layoutTransition = null
            overlay.container.layoutTransition = null
            overlay.container.removeView(overlay.overlayView)
            overlay.container.forceLayout()
        }

        fun animateVisibility(overlay: TransitionOverlay, view: View, visible: Boolean, duration: Long = 500, gravity: Int = Gravity.BOTTOM, callback: ((Boolean) -> Unit)? = null) {
            val transition: androidx.transition.Transition = androidx.transition.Slide(gravity).apply {
                setDuration(duration)
                setInterpolator(PathInterpolator(0.8f, 0f, 0.35f, 1f))
                addTarget(view)
            }
            callback?.let { transition.addListener(VisibilityTransitionListener(it, visible)) }
            // The delayed transition has to begin before the visibility change on the next line,
            // so that the change is captured and played as a slide.
            androidx.transition.TransitionManager.beginDelayedTransition(overlay.container, transition)
            view.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
