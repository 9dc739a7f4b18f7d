package com.belmerix.speechify2.libs.swipe

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * A row that slides its front child (the last child) to the left to reveal the actions laid out
 * behind it (the first child). Drag state: 0 closed, 2 open, 4 closing, 5 opening, as the
 * LibraryAdapter and SwipeHelper read them.
 */
class SwipeRevealLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    fun interface DragStateChangeListener {
        fun onDragStateChanged(state: Int)
    }

    private var listener: DragStateChangeListener? = null
    private var locked = false

    /** Set while the adapter rebinds the row, so a leftover drag is not reported. */
    var aborted = false

    val layoutCount: Int get() = childCount

    private val front: View? get() = if (childCount >= 2) getChildAt(childCount - 1) else null
    private val back: View? get() = if (childCount >= 2) getChildAt(0) else null

    val dragHelper: ViewDragHelper? = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = !locked && child === front
        // a finger's drag is taken only past the touch slop along a range the view can move
        override fun getViewHorizontalDragRange(child: View) = back?.width ?: 0
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            left.coerceIn(-(back?.width ?: 0), 0)
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val open = releasedChild.left < -(back?.width ?: 0) / 2
            if (open) open(true) else close(true)
        }
    })

    fun setDragStateChangeListener(listener: DragStateChangeListener?) {
        this.listener = listener
    }

    fun setLockDrag(lock: Boolean) {
        locked = lock
    }

    val isOpened: Boolean get() = (front?.left ?: 0) < 0

    fun open(animated: Boolean) {
        aborted = false
        moveFront(-(back?.width ?: 0))
        listener?.onDragStateChanged(STATE_OPEN)
    }

    fun close(animated: Boolean) {
        aborted = false
        moveFront(0)
        listener?.onDragStateChanged(STATE_CLOSE)
    }

    private fun moveFront(left: Int) {
        val f = front ?: return
        f.offsetLeftAndRight(left - f.left)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        dragHelper?.shouldInterceptTouchEvent(ev) == true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        dragHelper?.processTouchEvent(event)
        return true
    }

    companion object {
        const val STATE_CLOSE = 0
        const val STATE_OPEN = 2
    }
}
