/*
 * Removes its owner's overlay on every call, whatever toggle value it receives.
 */
package app.billing

class ToggleHandler(private val owner: TransitionOverlay) : (Boolean) -> Unit {
    override fun invoke(toggleOn: Boolean) {
        TransitionOverlay.removeOverlay(owner)
    }
}
