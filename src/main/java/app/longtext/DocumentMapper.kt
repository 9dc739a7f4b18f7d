package app.longtext

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** A page's touches go to its gesture detector (a single tap picks the character under it). */
class DocumentMapper(private val holder: LongTextAdapter.TextViewHolder) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean = holder.gestureDetector.onTouchEvent(event)
}
