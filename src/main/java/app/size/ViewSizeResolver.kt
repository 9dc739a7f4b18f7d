package app.size

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * A [SizeResolver] that measures [view].
 */
interface ViewSizeResolver<out T : View> : SizeResolver {

    val view: T

    /** If true, padding will be removed from [view]'s size. */
    val subtractPadding: Boolean

    object ViewSizes {

        /**
         * Remove [listener] from the view's [ViewTreeObserver] to avoid leaking the [View].
         */
        fun removePreDrawListener(
            resolver: ViewSizeResolver<View>,
            observer: ViewTreeObserver,
            listener: ViewTreeObserver.OnPreDrawListener
        ) {
            // If the observer is no longer alive, we call removeOnPreDrawListener on the
            // observer associated with the current view.
            if (observer.isAlive) {
                observer.removeOnPreDrawListener(listener)
            } else {
                resolver.view.viewTreeObserver.removeOnPreDrawListener(listener)
            }
        }

        /** The width/height of [view] after subtracting padding in pixels, or -1 if unknown. */
        fun getDimension(
            resolver: ViewSizeResolver<View>,
            paramSize: Int,
            viewSize: Int,
            paddingSize: Int,
            horizontal: Boolean
        ): Int {
            val adjustedParamSize = paramSize - paddingSize
            if (adjustedParamSize > 0) return adjustedParamSize

            val adjustedViewSize = viewSize - paddingSize
            if (adjustedViewSize > 0) return adjustedViewSize

            // Neither the layout params nor the view give a size; use the display size for WRAP_CONTENT.
            if (paramSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
                val metrics = resolver.view.context.resources.displayMetrics
                return if (horizontal) metrics.widthPixels else metrics.heightPixels
            }

            // -1 means unknown; computeSize then returns null and the caller waits for a pre-draw
            // pass.
            return -1
        }

        /**
         * Try to compute the size of the [view].
         *
         * Prefer taking this path to using an [ViewTreeObserver.OnPreDrawListener] to avoid installing
         * any extra listeners on the view tree.
         */
        fun computeSize(resolver: ViewSizeResolver<View>): PixelSize? {
            val view = resolver.view
            // Missing layout params count as -1, the MATCH_PARENT value, so the measured width
            // decides.
            val widthParam = view.layoutParams?.width ?: -1
            val paddingWidth = if (resolver.subtractPadding) {
                view.paddingLeft + view.paddingRight
            } else {
                0
            }
            val width = getDimension(
                resolver = resolver,
                paramSize = widthParam,
                viewSize = view.width,
                paddingSize = paddingWidth,
                horizontal = true
            )
            // Height is not computed at all once width is unknown; either side at zero or below
            // makes the whole size unknown.
            if (width <= 0) return null

            val heightParam = view.layoutParams?.height ?: -1
            val paddingHeight = if (resolver.subtractPadding) {
                view.paddingTop + view.paddingBottom
            } else {
                0
            }
            val height = getDimension(
                resolver = resolver,
                paramSize = heightParam,
                viewSize = view.height,
                paddingSize = paddingHeight,
                horizontal = false
            )
            if (height <= 0) return null

            return PixelSize(width, height)
        }
    }

    companion object {
        const val UNSET = 0
    }
}
