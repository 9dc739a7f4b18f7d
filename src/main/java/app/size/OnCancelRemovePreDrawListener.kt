/*
 * Cancellation handler that unregisters a pending pre-draw listener whatever the cause, so a
 * cancelled size wait leaves no listener holding the view.
 */
package app.size

internal class OnCancelRemovePreDrawListener<T : android.view.View>(
    private val view: ViewSizeResolver<T>,
    private val viewTreeObserver: android.view.ViewTreeObserver,
    private val listener: android.view.ViewTreeObserver.OnPreDrawListener,
) : (Throwable?) -> Unit {
    /** Remove pre-draw listener on cancellation. */
    override operator fun invoke(throwable: Throwable?) {
        ViewSizeResolver.ViewSizes.removePreDrawListener(view, viewTreeObserver, listener)
    }
}
