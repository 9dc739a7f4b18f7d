package app.size

import android.view.View
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A [ViewSizeResolver] that measures [view].
 *
 * @param subtractPadding If true, this will subtract this view's padding from the size.
 */
internal class RealViewSizeResolver<T : View>(
    override val view: T,
    override val subtractPadding: Boolean
) : ViewSizeResolver<T> {

    /**
     * Returns directly when layout params or measured size already give positive dimensions.
     */
    override suspend fun resolve(): Size {
        // Try computing the size directly to avoid installing an OnPreDrawListener if possible.
        ViewSizeResolver.ViewSizes.computeSize(this)?.let { return it }

        // Suspends until a pre-draw pass yields a usable size. The cancellation handler removes
        // the listener so a cancelled request does not keep the View.
        return suspendCancellableCoroutine { continuation ->
            val viewTreeObserver = view.viewTreeObserver
            val preDrawListener = PreDrawListener(this, viewTreeObserver, continuation)

            viewTreeObserver.addOnPreDrawListener(preDrawListener)
            continuation.invokeOnCancellation(
                OnCancelRemovePreDrawListener(
                    this,
                    viewTreeObserver,
                    preDrawListener
                )
            )
        }
    }

    /**
     * Same view and same padding flag mean the same resolved size.
     */
    override fun equals(other: Any?) = this === other || other is RealViewSizeResolver<*> &&
        view == other.view &&
        subtractPadding == other.subtractPadding

    override fun hashCode(): Int {
        var result = view.hashCode()
        result = 31 * result + subtractPadding.hashCode()
        return result
    }

    override fun toString(): String {
        return "RealViewSizeResolver(view=$view, subtractPadding=$subtractPadding)"
    }
}
