/*
 * Waits until a view has a measurable size before a draw, then unregisters itself and resumes the
 * suspended size request once.
 */
package app.size

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class PreDrawListener<T : android.view.View>(
    private val view: ViewSizeResolver<T>,
    private val viewTreeObserver: android.view.ViewTreeObserver,
    private val continuation: CancellableContinuation<Size>,
) : android.view.ViewTreeObserver.OnPreDrawListener {
    private var isResumed = false

    override fun onPreDraw(): Boolean {
        val size = ViewSizeResolver.ViewSizes.computeSize(view)
        if (size != null) {
            ViewSizeResolver.ViewSizes.removePreDrawListener(view, viewTreeObserver, this)

            // A second pre-draw can arrive before removal takes effect, and resuming the
            // continuation twice would throw.
            if (!isResumed) {
                isResumed = true
                continuation.resume(size)
            }
        }
        // Returning true lets the current draw go ahead.
        return true
    }
}
