/*
 * Adds spacing before each RecyclerView item along the layout's main axis, with edge spacing
 * before the first item and after the last.
 */
package app.sections

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val spacing: Int, private val edgeSpacing: Int) : RecyclerView.ItemDecoration() {

    // assuming orientation are same across children
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = parent.adapter?.itemCount ?: 0
        val itemPosition = parent.getChildAdapterPosition(view)
        // With spacing 8 and edgeSpacing 16, the first item gets 16 before it, the others get 8
        // before, and the last also gets 16 after it.
        val topSpacing = if (itemPosition == 0) edgeSpacing else spacing
        val bottomSpacing = if (itemPosition == itemCount - 1) edgeSpacing else 0

        parent.layoutManager.let { layoutManager ->
            if (layoutManager is LinearLayoutManager && layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                outRect.top = topSpacing
                outRect.bottom = bottomSpacing
            } else {
                outRect.left = topSpacing
                outRect.right = bottomSpacing
            }
        }
    }
}
