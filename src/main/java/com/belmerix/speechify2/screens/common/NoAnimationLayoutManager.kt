/*
 * Assigning onLayoutCompleted lets a caller run code after each RecyclerView layout pass, once
 * children have positions. The one-argument constructor fixes vertical, non-reversed orientation;
 * the XML constructor takes orientation from attributes.
 */
package com.belmerix.speechify2.screens.common

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// LinearLayoutManager without predictive item animations that reports each completed layout
class NoAnimationLayoutManager : LinearLayoutManager {
    /**
     * Null by default, so nothing runs until a caller assigns it; once set, it runs after every
     * pass, not just the first.
     */
    var onLayoutCompleted: (() -> Unit)? = null

    constructor(context: Context) : super(context, VERTICAL, false)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int,
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        onLayoutCompleted?.invoke()
    }
}
