package com.belmerix.speechify2.screens.onboarding

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatSeekBar
import kotlin.math.roundToInt

class VerticalSeekBar(context: Context, attrs: AttributeSet) : AppCompatSeekBar(context, attrs) {
    // Draws the bar rotated so that it runs from bottom to top.
    override fun onDraw(c: Canvas) {
        // After rotating, the x axis points up; the translate moves drawing back inside the view's
        // bounds.
        c.rotate(-90f)
        c.translate(-height.toFloat(), 0f)
        super.onDraw(c)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures with swapped specs as a horizontal bar, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    // Maps the touch height to progress, with the maximum at the top.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!isEnabled) {
            return false
        }
        // A drag is a tracking touch, as AbsSeekBar reports it: its listener knows when the finger is down.
        if (event?.action == MotionEvent.ACTION_DOWN) changeListener?.onStartTrackingTouch(this)
        when (event?.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Top of the view gives max. With max 100, height 400 and y 100: 100 - 25 = 75.
                // Touches outside the view give out-of-range values, which setProgress clamps.
                progress = max - (max * event.y / height).toInt()
                // Re-runs layout of track and thumb for the new progress.
                super.onSizeChanged(height, width, 0, 0)
            }
        }
        if (event?.action == MotionEvent.ACTION_UP || event?.action == MotionEvent.ACTION_CANCEL) changeListener?.onStopTrackingTouch(this)
        return true
    }

    private var changeListener: OnSeekBarChangeListener? = null

    override fun setOnSeekBarChangeListener(l: OnSeekBarChangeListener?) {
        super.setOnSeekBarChangeListener(l)
        changeListener = l
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        super.onSizeChanged(height, width, 0, 0)
    }

    fun setProgressPercentage(progressPercentage: Float) {
        // Expects a fraction of max: 0.375 with max 100 rounds to 38.
        progress = (max * progressPercentage).roundToInt()

        super.onSizeChanged(height, width, 0, 0)
    }

}
