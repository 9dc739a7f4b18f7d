package app.billing

import androidx.transition.Transition

class VisibilityTransitionListener(val callback: (Boolean) -> Unit, val visible: Boolean) : Transition.TransitionListener {
    override fun onTransitionStart(transition: Transition) {
    }

    override fun onTransitionCancel(transition: Transition) {
    }

    /**
     * Of the five hooks, only this one reports back. It passes the visibility that the transition
     * was started for.
     */
    override fun onTransitionEnd(transition: Transition) {
        callback(visible)
    }

    override fun onTransitionPause(transition: Transition) {
    }

    override fun onTransitionResume(transition: Transition) {
    }
}
