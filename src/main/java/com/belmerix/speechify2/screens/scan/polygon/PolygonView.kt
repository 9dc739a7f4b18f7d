/*
 * Shows a frame of four draggable corner handles and four edge-midpoint handles, shades everything
 * outside the quadrilateral they span and strokes its edges. Corner handles move freely inside the
 * view through CornerTouchListener. A midpoint handle shifts the two corners of its edge together
 * through MidPointTouchListener. Each touch event invalidates the view, and dispatchDraw
 * re-centres the midpoints on the corners before drawing. Writing `points` places the corners,
 * reading it returns their centres ordered by SumComparator and DiffComparator, and the registered
 * listener runs when any drag ends.
 */
package com.belmerix.speechify2.screens.scan.polygon

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.belmerix.speechify2.R
import app.camera.LogUtils
import com.amplitude.api.Amplitude
import org.json.JSONObject
import ordering.DiffComparator
import sorting.SumComparator
import java.util.Collections
import kotlin.math.abs

class PolygonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Inner listeners use this alias to read the bounds that limit a drag and to request a redraw.
     */
    private var container: PolygonView = this
    /**
     * Width and height are still 0 while the view is being constructed, so all four corners start
     * at the origin until `points` is written. These initializers run before the init block below,
     * so the corners already exist when the midpoint listeners are bound to them.
     */
    private var topLeft: ImageView = createPointerView(0, 0, R.drawable.polygon_point)
    private var topRight: ImageView = createPointerView(width, 0, R.drawable.polygon_point)
    private var bottomLeft: ImageView = createPointerView(0, height, R.drawable.polygon_point)
    private var bottomRight: ImageView = createPointerView(width, height, R.drawable.polygon_point)
    private var leftMid: ImageView
    private var topMid: ImageView
    private var bottomMid: ImageView
    private var rightMid: ImageView
    /**
     * Invoked on ACTION_UP by both listener types, after the handles have settled.
     */
    private var onPointMovedListener: (() -> Unit)? = null

    init {
        this.leftMid = createMidPointView(0, this.height / 2)
        // Each midpoint listener gets the two corners of its own edge, and a drag on that handle
        // moves those corners.
        this.leftMid.setOnTouchListener(MidPointTouchListener(topLeft, bottomLeft))
        this.topMid = createMidPointView(0, this.width / 2)
        this.topMid.setOnTouchListener(MidPointTouchListener(topLeft, topRight))
        this.bottomMid = createMidPointView(0, this.width / 2)
        this.bottomMid.setOnTouchListener(MidPointTouchListener(bottomLeft, bottomRight))
        this.rightMid = createMidPointView(0, this.height / 2)
        this.rightMid.setOnTouchListener(MidPointTouchListener(topRight, bottomRight))
        // Children are drawn in insertion order, so the bottom corners are drawn over the midpoint
        // handles and the top corners are drawn under them.
        this.addView(topLeft)
        this.addView(topRight)
        this.addView(leftMid)
        this.addView(topMid)
        this.addView(bottomMid)
        this.addView(rightMid)
        this.addView(bottomLeft)
        this.addView(bottomRight)
    }

    /**
     * Handles are positioned by their top-left corner, so a corner's point is its position plus
     * half its size. With a 45 px wide handle at x = 100, the point's x is 100 + 22 = 122, because
     * Int division drops the half.
     */
    var points: Map<Int, PointF>
        get() {
            val pointF1 = PointF(
                topLeft.x + topLeft.width / 2,
                topLeft.y + topLeft.height / 2
            )
            val pointF2 = PointF(
                topRight.x + topRight.width / 2,
                topRight.y + topRight.height / 2
            )
            val pointF3 = PointF(
                bottomLeft.x + bottomLeft.width / 2,
                bottomLeft.y + bottomLeft.height / 2
            )
            val pointF4 = PointF(
                bottomRight.x + bottomRight.width / 2,
                bottomRight.y + bottomRight.height / 2
            )

            // Every read builds fresh PointF objects, so callers can change the returned points
            // without moving any handle.
            val pointFList = mutableListOf(pointF1, pointF2, pointF3, pointF4)

            val sumComparator = SumComparator.INSTANCE
            val diffComparator = DiffComparator.INSTANCE

            // corners ordered by the extremes of both comparators
            val ordered = mutableListOf<PointF>()
            // The keys come from comparator extremes, not from which handle a point belongs to: 0
            // is the minimum under SumComparator, 1 the minimum under DiffComparator, 2 the
            // maximum under SumComparator and 3 the maximum under DiffComparator. If one point is
            // the extreme for two of these slots, it appears twice and some other corner is left
            // out.
            ordered.add(Collections.min(pointFList, sumComparator))
            ordered.add(Collections.min(pointFList, diffComparator))
            ordered.add(Collections.max(pointFList, sumComparator))
            ordered.add(Collections.max(pointFList, diffComparator))

            val indexMap = mutableMapOf<Int, PointF>()
            ordered.forEachIndexed { index, pointF ->
                indexMap[index] = pointF
            }

            return indexMap
        }
        set(pointFMap) {
            // A map of any other size is ignored. A map of size 4 that lacks one of the keys 0 to
            // 3 throws a NullPointerException at the `!!` in setPointsCoordinates.
            if (pointFMap.size == 4) {
                setPointsCoordinates(pointFMap)
            }
        }

    fun setOnPointMovedListener(listener: () -> Unit) {
        onPointMovedListener = listener
    }

    /**
     * Keys 0, 1, 2 and 3 go to topLeft, topRight, bottomLeft and bottomRight, in that order.
     */
    private fun setPointsCoordinates(f: Map<Int, PointF>) {
        Log.d("ScanViewModel", "Polygon view setting points $f")
        // Subtracting half the handle size puts the handle's centre, not its top-left corner, on
        // the given point.
        topLeft.x = f[0]!!.x - topLeft.width / 2
        topLeft.y = f[0]!!.y - topLeft.height / 2
        topRight.x = f[1]!!.x - topRight.width / 2
        topRight.y = f[1]!!.y - topRight.height / 2
        bottomLeft.x = f[2]!!.x - bottomLeft.width / 2
        bottomLeft.y = f[2]!!.y - bottomLeft.height / 2
        bottomRight.x = f[3]!!.x - bottomRight.width / 2
        bottomRight.y = f[3]!!.y - bottomRight.height / 2

        // Each formula gives the average of the two corner positions, for example 140 - (140 -
        // 100) / 2 = 120. All handles use the same drawable with wrap_content, so they are the
        // same size and the midpoint handle's centre lands on the midpoint of the corner centres.
        leftMid.x = bottomLeft.x - (bottomLeft.x - topLeft.x) / 2
        leftMid.y = bottomLeft.y - (bottomLeft.y - topLeft.y) / 2

        rightMid.x = bottomRight.x - (bottomRight.x - topRight.x) / 2
        rightMid.y = bottomRight.y - (bottomRight.y - topRight.y) / 2

        bottomMid.x = bottomRight.x - (bottomRight.x - bottomLeft.x) / 2
        bottomMid.y = bottomRight.y - (bottomRight.y - bottomLeft.y) / 2

        topMid.x = topRight.x - (topRight.x - topLeft.x) / 2
        topMid.y = topRight.y - (topRight.y - topLeft.y) / 2
    }

    /**
     * Only corner handles get a CornerTouchListener here. Midpoint handles get theirs in the init
     * block.
     */
    private fun createPointerView(x: Int, y: Int, resourceImage: Int): ImageView {
        val pointerView = ImageView(context)
        pointerView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        pointerView.setImageResource(resourceImage)
        pointerView.x = x.toFloat()
        pointerView.y = y.toFloat()
        pointerView.setOnTouchListener(CornerTouchListener())
        return pointerView
    }

    override fun attachViewToParent(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.attachViewToParent(child, index, params)
    }

    private fun createMidPointView(x: Int, y: Int): ImageView {
        val pointerView = ImageView(context)
        pointerView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        pointerView.setImageResource(R.drawable.polygon_point)
        pointerView.x = x.toFloat()
        pointerView.y = y.toFloat()
        return pointerView
    }

    /**
     * linePaint strokes the edges, and both listeners reset its colour on ACTION_UP.
     */
    private var linePaint = Paint()
    private var fillPaint = Paint()

    init {
        linePaint.color = ContextCompat.getColor(context, R.color.primary_dark)
        // The default style is FILL, and stroke width still sets the thickness of drawLine.
        linePaint.strokeWidth = 4f
        linePaint.isAntiAlias = true

        fillPaint.style = Paint.Style.FILL
        fillPaint.color = ContextCompat.getColor(context, R.color.primary_dark)
        fillPaint.isAntiAlias = true
    }

    /**
     * The shading and edges are drawn first and super.dispatchDraw last, so the handles appear on
     * top of them.
     */
    override fun dispatchDraw(canvas: Canvas) {
        // This translucent paint is built on every frame and used only for the four shaded
        // regions.
        val paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.colorBlackThirtyFivePercentAlpha)
        paint.isAntiAlias = true

        // draw top background
        canvas.drawPath(
            Path().apply {
                // The top band runs from the canvas top down to the top edge, with its sides
                // extended to the canvas borders at each top corner's height.
                moveTo(0f, 0f)
                lineTo(canvas.width.toFloat(), 0f)
                lineTo(canvas.width.toFloat(), topRight.y + topRight.height / 2)
                lineTo(topRight.x + topRight.width / 2, topRight.y + topRight.height / 2)
                lineTo(topLeft.x + topLeft.width / 2, topLeft.y + topLeft.height / 2)
                lineTo(0f, topLeft.y + topLeft.height / 2)
                close()
            },
            paint
        )
        // draw left background
        canvas.drawPath(
            Path().apply {
                // The left band fills the area between x = 0 and the left edge, spanning from the
                // top-left centre to the bottom-left centre.
                moveTo(0f, topLeft.y + topLeft.height / 2)
                lineTo(topLeft.x + topLeft.width / 2, topLeft.y + topLeft.height / 2)
                lineTo(bottomLeft.x + bottomLeft.width / 2, bottomLeft.y + bottomLeft.height / 2)
                lineTo(0f, bottomLeft.y + bottomLeft.height / 2)
                close()
            },
            paint
        )
        // draw right background
        canvas.drawPath(
            Path().apply {
                // The right band mirrors the left one, reaching from the right edge to the canvas
                // width.
                moveTo(
                    topRight.x + topRight.width / 2,
                    topRight.y + topRight.height / 2
                )
                lineTo(canvas.width.toFloat(), topRight.y + topRight.height / 2)
                lineTo(canvas.width.toFloat(), bottomRight.y + bottomRight.height / 2)
                lineTo(
                    bottomRight.x + bottomRight.width / 2,
                    bottomRight.y + bottomRight.height / 2
                )
                close()
            },
            paint
        )
        // draw bottom background
        canvas.drawPath(
            Path().apply {
                // The bottom band runs from the canvas bottom up to the bottom edge. Together the
                // four bands cover the area outside the quadrilateral.
                moveTo(0f, canvas.height.toFloat())
                lineTo(canvas.width.toFloat(), canvas.height.toFloat())
                lineTo(canvas.width.toFloat(), bottomRight.y + bottomRight.height / 2)
                lineTo(
                    bottomRight.x + bottomRight.width / 2,
                    bottomRight.y + bottomRight.height / 2
                )
                lineTo(
                    bottomLeft.x + bottomLeft.width / 2,
                    bottomLeft.y + bottomLeft.height / 2
                )
                lineTo(0f, bottomLeft.y + bottomLeft.height / 2)
                close()
            },
            paint
        )

        //Main Lines
        canvas.drawLine(
            topLeft.x + topLeft.width / 2,
            topLeft.y + topLeft.height / 2,
            bottomLeft.x + bottomLeft.width / 2,
            bottomLeft.y + bottomLeft.height / 2,
            linePaint
        )
        // The four edges go left, top, right and bottom, always between the centres of the
        // corners.
        canvas.drawLine(
            topLeft.x + topLeft.width / 2,
            topLeft.y + topLeft.height / 2,
            topRight.x + topRight.width / 2,
            topRight.y + topRight.height / 2,
            linePaint
        )
        canvas.drawLine(
            topRight.x + topRight.width / 2,
            topRight.y + topRight.height / 2,
            bottomRight.x + bottomRight.width / 2,
            bottomRight.y + bottomRight.height / 2,
            linePaint
        )
        canvas.drawLine(
            bottomLeft.x + bottomLeft.width / 2,
            bottomLeft.y + bottomLeft.height / 2,
            bottomRight.x + bottomRight.width / 2,
            bottomRight.y + bottomRight.height / 2,
            linePaint
        )

        //Midpoints
        leftMid.x = bottomLeft.x - (bottomLeft.x - topLeft.x) / 2
        // The midpoints are recomputed on each frame because drags move the corners directly, so
        // each midpoint handle follows its edge before the children are drawn.
        leftMid.y = bottomLeft.y - (bottomLeft.y - topLeft.y) / 2

        rightMid.x = bottomRight.x - (bottomRight.x - topRight.x) / 2
        rightMid.y = bottomRight.y - (bottomRight.y - topRight.y) / 2

        bottomMid.x = bottomRight.x - (bottomRight.x - bottomLeft.x) / 2
        bottomMid.y = bottomRight.y - (bottomRight.y - bottomLeft.y) / 2

        topMid.x = topRight.x - (topRight.x - topLeft.x) / 2
        topMid.y = topRight.y - (topRight.y - topLeft.y) / 2

        super.dispatchDraw(canvas)
    }

    /**
     * Drags one edge of the frame parallel to itself: `first` and `second` are the corners that
     * the edge joins.
     */
    inner class MidPointTouchListener(
        private val first: ImageView,
        private val second: ImageView
    ) : View.OnTouchListener {
        /**
         * The initial* fields are written on DOWN and UP but not read anywhere else here.
         */
        private val touchStart = PointF()
        private var lastViewPosition = PointF()
        private var initialViewPosition = PointF()
        private var initialFirstAnchor = PointF()
        private var initialSecondAnchor = PointF()

        /**
         * event.x and event.y are relative to the handle being moved. Because the handle moves
         * after every step, delta is the finger movement since the last applied step. For example,
         * a touch at 20 followed by a move to 25 gives delta 5. Once the handle has moved, the
         * same finger position reads 20 again, so the next delta is 0.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchStart.x = event.x
                    touchStart.y = event.y
                    lastViewPosition = PointF(v.x, v.y)
                    initialViewPosition = PointF(v.x, v.y)
                    initialFirstAnchor = PointF(first.x, first.y)
                    initialSecondAnchor = PointF(second.x, second.y)
                    // performClick runs on touch-down so click and accessibility handling still
                    // fire, even though this listener consumes the whole gesture.
                    v.performClick()
                    v.isPressed = true

                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_mid_control_point_begin", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - touchStart.x
                    val dy = event.y - touchStart.y
                    val delta = PointF(dx, dy)
                    // An edge whose corners differ more in x than in y is treated as horizontal
                    // and moves only vertically. Any other edge moves only horizontally.
                    if (abs(first.x - second.x) > abs(first.y - second.y)) {
                        // The second corner moves only while the handle's centre would stay inside
                        // [0, width) and [0, height) of the container.
                        if (lastViewPosition.x + delta.x + v.width / 2f < container.width && lastViewPosition.y + delta.y + v.height / 2f < container.height && lastViewPosition.x + delta.x + v.width / 2f >= 0 && lastViewPosition.y + delta.y + v.height / 2f >= 0
                        ) {
                            // A horizontal edge moves up and down: its handle's y follows.
                            v.y = lastViewPosition.y + delta.y / 2
                            lastViewPosition = PointF(v.x, v.y)
                            // Each corner moves by the full delta while the handle moves by half.
                            // When both checks pass, the two halves add up, so the handle keeps
                            // pace with the edge. When only one corner moves, the handle stays on
                            // the midpoint of the two corners.
                            second.y += delta.y
                        }
                        // The first corner has its own test: its image must stay strictly inside
                        // the container, measured with the handle's height.
                        if (first.y + delta.y + v.height < container.height && first.y + delta.y > 0) {
                            // A horizontal edge moves up and down: its handle's y follows.
                            v.y = lastViewPosition.y + delta.y / 2
                            lastViewPosition = PointF(v.x, v.y)
                            first.y += delta.y
                        }
                    } else {
                        // Vertical edges apply the same two-step update along x, and each corner
                        // is tested only against its own left and right limits.
                        if (second.x + delta.x + v.width < container.width && second.x + delta.x > 0) {
                            v.x = lastViewPosition.x + delta.x / 2
                            lastViewPosition = PointF(v.x, v.y)
                            second.x += delta.x
                        }
                        if (first.x + delta.x + v.width < container.width && first.x + delta.x > 0) {
                            v.x = lastViewPosition.x + delta.x / 2
                            lastViewPosition = PointF(v.x, v.y)
                            first.x += delta.x
                        }
                    }


                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_mid_control_point_moved", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                }

                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    initialViewPosition.x = v.x
                    initialViewPosition.y = v.y
                    initialFirstAnchor.x = first.x
                    initialFirstAnchor.y = first.y
                    initialSecondAnchor.x = second.x
                    initialSecondAnchor.y = second.y


                    // The line colour is set back to the value the init block gives it.
                    val markerColor = ContextCompat.getColor(context, R.color.primary_dark)
                    linePaint.color = markerColor
                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_mid_control_point_left", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                    // Only ACTION_UP notifies the listener. ACTION_CANCEL and pointer-index
                    // actions match no branch, so only the redraw below runs for them.
                    onPointMovedListener?.invoke()
                }
            }
            // The redraw is needed because dispatchDraw reads the handle positions to draw the
            // shading, the edges and the midpoints.
            container.invalidate()
            // Returning true for ACTION_DOWN is what makes the later MOVE and UP events of the
            // gesture reach this listener.
            return true
        }
    }

    /**
     * Moves one corner handle by the finger delta, computed the same way as in
     * MidPointTouchListener.
     */
    private inner class CornerTouchListener : View.OnTouchListener {
        private val touchStart = PointF()
        private var lastViewPosition = PointF()
        private var initialViewPosition = PointF()

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.isPressed = true
                    touchStart.x = event.x
                    touchStart.y = event.y
                    lastViewPosition = PointF(v.x, v.y)
                    initialViewPosition = PointF(v.x, v.y)
                    v.performClick()

                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_corner_control_point_begin", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                }

                MotionEvent.ACTION_MOVE -> {
                    val dx = event.x - touchStart.x
                    val dy = event.y - touchStart.y
                    val delta = PointF(dx, dy)
                    // A step is applied only if the handle's centre stays strictly inside the
                    // container. A step that fails the test is dropped whole and lastViewPosition
                    // is not changed, so a later smaller delta can still be applied.
                    if (lastViewPosition.x + delta.x + v.width / 2f < container.width && lastViewPosition.y + delta.y + v.height / 2f < container.height && lastViewPosition.x + delta.x + v.width / 2f > 0 && lastViewPosition.y + delta.y + v.height / 2f > 0
                    ) {
                        // Unlike a midpoint drag, a corner moves freely on both axes and does not
                        // move any other handle.
                        v.x = lastViewPosition.x + delta.x
                        v.y = lastViewPosition.y + delta.y
                        lastViewPosition = PointF(v.x, v.y)
                    }

                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_corner_control_point_moved", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                }

                // The corner's final position reaches other code only through `points`, which the
                // listener invoked below can read.
                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    val resolveColor = ContextCompat.getColor(context, R.color.primary_dark)
                    val color = resolveColor
                    initialViewPosition.x = v.x
                    initialViewPosition.y = v.y
                    linePaint.color = color

                    val properties = emptyMap<String, Any>()
                    LogUtils.appendAndLog(
                        trackEvent("crop_corner_control_point_left", properties),
                        ", properties : ", properties, ' ', "AnalyticsManagerLogging"
                    )
                    onPointMovedListener?.invoke()
                }
            }
            container.invalidate()
            return true
        }
    }


    /** Sends the event to Amplitude and starts its log line, for LogUtils.appendAndLog to finish. */
    private fun trackEvent(name: String, properties: Map<String, Any>): StringBuilder {
        // The name sent gets an "android_" prefix, while the returned log text keeps the bare
        // name. The property map is empty at every call here.
        Amplitude.getInstance().logEvent("android_" + name, JSONObject(properties))
        return StringBuilder("track: eventName: ").append(name)
    }
}
