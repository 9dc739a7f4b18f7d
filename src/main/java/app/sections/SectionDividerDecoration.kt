/*
 * Draws the theme's list divider below each visible RecyclerView row, skipping rows that a
 * SectionHeaderCheck reports as section headers. The init block loads the drawable from the
 * listDivider attribute. getItemOffsets reserves the drawable's intrinsic height under every item,
 * and onDraw paints the divider into that space through drawVertical. If no drawable was found,
 * offsets are zero and nothing is drawn.
 */
package app.sections

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

class SectionDividerDecoration(context: Context?, private val sectionCheck: SectionHeaderCheck?) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = null
    private val bounds: Rect

    /**
     * Creates a divider [RecyclerView.ItemDecoration] that can be used with a
     * [LinearLayoutManager].
     *
     * @param context Current context, it will be used to access resources.
     */
    init {
        bounds = Rect()
        // With a null context the attribute array is null, so the divider stays null and the
        // decoration does nothing.
        val a: TypedArray? = context?.obtainStyledAttributes(DIVIDER_ATTRS)
        divider = a?.getDrawable(0)
        if (divider == null) {
            Log.w(
                "SectionAwareDividerItem", "@android:attr/listDivider was not set in the theme used for this "
                        + "DividerItemDecoration. Please set that attribute all call setDrawable()"
            )
        }
        a?.recycle()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0)
            return
        }
            // Space is reserved under header rows too, even though drawVertical draws no divider
            // there.
            outRect.set(0, 0, 0, divider!!.intrinsicHeight)

    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null || divider == null) {
            return
        }
            drawVertical(canvas, parent)

    }

    private fun drawVertical(canvas: Canvas, parent: RecyclerView) {
        // save and restore bracket the clipRect, so the clip does not affect later drawing on the
        // same canvas.
        canvas.save()
        val left: Int
        val right: Int
        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right,
                    parent.height - parent.paddingBottom)
        } else {
            left = 0
            right = parent.width
        }
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // A child that is being removed can report RecyclerView.NO_POSITION, which is passed
            // to the check unchanged.
            val pos = parent.getChildAdapterPosition(child)
            if (sectionCheck!!.isSectionHeader(pos)) {
                continue
            }
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // The divider sits at the bottom of the decorated bounds, inside the reserved offset,
            // and follows translationY so it moves with animations: bottom 200, translationY 4.6
            // and height 2 give top 203 and bottom 205.
            val bottom = bounds.bottom + child.translationY.roundToInt()
            val top = bottom - divider!!.intrinsicHeight
            divider!!.setBounds(left, top, right, bottom)
            divider!!.draw(canvas)
        }
        canvas.restore()
    }

    // For use with section decoration
    interface SectionHeaderCheck {
        fun isSectionHeader(itemPosition: Int): Boolean
    }

    companion object {
        private val DIVIDER_ATTRS = intArrayOf(
                android.R.attr.listDivider
        )
    }
}
