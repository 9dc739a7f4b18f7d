/*
 * Animator listener that copies four animated Float values named LEFT, TOP, RIGHT and BOTTOM into
 * a rectangle of the HighlightView, then calls updateBounds. The animator must supply Float values
 * under exactly those names, or the cast fails.
 */
package app.home

import android.animation.ValueAnimator
import android.graphics.RectF
import com.belmerix.speechify2.screens.home.HighlightView

internal class HighlightAnimatorListener(
    private val highlightView: HighlightView,
    private val type: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        // A type of 0 writes the current rect; any other type writes targetRect.
        when (type) {
            0 -> {
                val rect: RectF = highlightView.rect
                rect.left = valueAnimator.getAnimatedValue("LEFT") as Float
                rect.top = valueAnimator.getAnimatedValue("TOP") as Float
                rect.right = valueAnimator.getAnimatedValue("RIGHT") as Float
                rect.bottom = valueAnimator.getAnimatedValue("BOTTOM") as Float
                highlightView.updateBounds()
            }
            else -> {
                val rect: RectF = highlightView.targetRect
                rect.left = valueAnimator.getAnimatedValue("LEFT") as Float
                rect.top = valueAnimator.getAnimatedValue("TOP") as Float
                rect.right = valueAnimator.getAnimatedValue("RIGHT") as Float
                rect.bottom = valueAnimator.getAnimatedValue("BOTTOM") as Float
                highlightView.updateBounds()
            }
        }

    }
}
