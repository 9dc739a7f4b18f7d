/*
 * Adapts a (Boolean) -> Unit callback to an AndroidX transition listener. When the transition
 * ends, it calls the callback with the visible flag given at construction. It ignores the other
 * four events.
 */
package app.billing

class VisibilityTransitionListener(val callback: (Boolean) -> Unit, val visible: Boolean) : androidx.transition.Transition.TransitionListener {
    override fun onTransitionStart(transition: androidx.transition.Transition) {
    }

    override fun onTransitionCancel(transition: androidx.transition.Transition) {
    }

    override fun onTransitionEnd(transition: androidx.transition.Transition) {
        callback(visible)
    }

    override fun onTransitionPause(transition: androidx.transition.Transition) {
    }

    override fun onTransitionResume(transition: androidx.transition.Transition) {
    }
}
