/*
 * Connects ItemTouchHelper to a DragSwipeListener, so rows the listener marks draggable can be
 * dragged in any direction, and swiping is never enabled. Both the draggability check and the move
 * report use layout positions. onMove returns the listener's answer unchanged, which tells
 * ItemTouchHelper whether the move took place.
 */
package app.sections

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class SwipeDragCallback(private val listener: DragSwipeListener) : ItemTouchHelper.Callback() {
    interface DragSwipeListener {
        fun isDraggable(position: Int): Boolean
        fun onItemMoved(from: Int, to: Int): Boolean
    }

    // draggable items get idle and drag flags in all four directions, no swipe
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
        return if (listener.isDraggable(viewHolder.layoutPosition)) {
            makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) or
                    makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT)
        } else 0
    }

    override fun onMove(recyclerView: RecyclerView, source: ViewHolder, target: ViewHolder): Boolean {
        return listener.onItemMoved(source.layoutPosition, target.layoutPosition)
    }

    /**
     * Left empty because getMovementFlags never grants a swipe direction, so this is not expected
     * to run.
     */
    override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
    }
}
