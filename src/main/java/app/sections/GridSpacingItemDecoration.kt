package app.sections

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// used for grid items
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean, private val kind: Int) : RecyclerView.ItemDecoration() {
    /**
     * Both kinds apply identical arithmetic.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (kind) {
            0 -> {
                val position = parent.getChildAdapterPosition(view) // item position
                // The column assumes each item occupies one span. Integer division below rounds
                // each offset down.
                val column =
                        position % spanCount // item column

                if (includeEdge) {
                    // With edges, spacing is split so every column gets the same total inset. For
                    // spanCount 3 and spacing 12, left is 12, 8, 4 and right is 4, 8, 12, so each
                    // gap between columns is 12.
                    outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                    // Only the first row gets top spacing, and every row gets bottom spacing.
                    if (position < spanCount) { // top edge
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing // item bottom
                } else {
                    // Without edges, the outer sides get 0. For spanCount 3 and spacing 12, left
                    // is 0, 4, 8 and right is 8, 4, 0, so each gap between columns is still 12.
                    outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                    if (position >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            }
            else -> {
                val position = parent.getChildAdapterPosition(view) // item position
                val column =
                        position % spanCount // item column

                if (includeEdge) {
                    outRect.left = spacing - column * spacing / spanCount // spacing - column * ((1f / spanCount) * spacing)
                    outRect.right = (column + 1) * spacing / spanCount // (column + 1) * ((1f / spanCount) * spacing)
                    if (position < spanCount) { // top edge
                        outRect.top = spacing
                    }
                    outRect.bottom = spacing // item bottom
                } else {
                    outRect.left = column * spacing / spanCount // column * ((1f / spanCount) * spacing)
                    outRect.right = spacing - (column + 1) * spacing / spanCount // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                    if (position >= spanCount) {
                        outRect.top = spacing // item top
                    }
                }
            }
        }
    }

}
