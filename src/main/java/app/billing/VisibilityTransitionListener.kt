package app.billing

class VisibilityTransitionListener(val callback: (Boolean) -> Unit, val visible: Boolean) : h2.i_2.d_2 {
    override fun a(transition: h2.i_2) {
    }

    override fun b(transition: h2.i_2) {
    }

    /**
     * Of the five hooks, only this one reports back. It passes the visibility that the transition
     * was started for.
     */
    override fun c(transition: h2.i_2) {
        callback(visible)
    }

    override fun d(transition: h2.i_2) {
    }

    override fun e(transition: h2.i_2) {
    }
}
