package com.belmerix.speechify2.screens.home

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.home.HighlightAnimatorListener

/**
 * Draws the reading highlight over a text: the spoken word's rectangle over its line's. The
 * rectangles are in the text's coordinates; the line-height compensation widens them downwards
 * (line spacing the layout leaves below the glyphs).
 */
class HighlightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val wordPaint = Paint().apply { color = 0x553D7BF7 }
    private val linePaint = Paint().apply { color = 0x223D7BF7 }
    private var lineHeightCompensation = 0f

    /** The word and the line last drawn (empty until the first update). */
    val word = Rect()
    val line = Rect()

    fun setLineHeightCompensation(pixels: Float) {
        lineHeightCompensation = pixels
        invalidate()
    }

    fun updateHighlight(word: Rect, line: Rect) {
        this.word.set(word)
        this.line.set(line)
        invalidate()
    }

    /**
     * The listen sheet's side: highlight() moves the word's rectangle ([rect]) and the line's
     * ([targetRect]) to the new ones in a short animation (HighlightAnimatorListener writes the
     * animated edges, updateBounds draws them); wordRect / lineRect set them at once (an empty
     * rectangle clears the highlight).
     */
    val rect = RectF()
    val targetRect = RectF()
    private var animators: List<ValueAnimator> = emptyList()

    var wordRect: RectF
        get() = rect
        set(value) {
            animators.forEach { it.cancel() }
            rect.set(value)
            updateBounds()
        }

    var lineRect: RectF
        get() = targetRect
        set(value) {
            animators.forEach { it.cancel() }
            targetRect.set(value)
            updateBounds()
        }

    fun setWordHighlightColor(color: Int) {
        wordPaint.color = color
        invalidate()
    }

    fun setLineHighlightColor(color: Int) {
        linePaint.color = color
        invalidate()
    }

    fun updateBounds() {
        word.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
        line.set(targetRect.left.toInt(), targetRect.top.toInt(), targetRect.right.toInt(), targetRect.bottom.toInt())
        invalidate()
    }

    fun highlight(word: Rect, line: Rect) {
        animators.forEach { it.cancel() }
        animators = listOf(animate(rect, RectF(word), 0), animate(targetRect, RectF(line), 1))
    }

    private fun animate(from: RectF, to: RectF, type: Int): ValueAnimator =
        ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("LEFT", from.left, to.left),
            PropertyValuesHolder.ofFloat("TOP", from.top, to.top),
            PropertyValuesHolder.ofFloat("RIGHT", from.right, to.right),
            PropertyValuesHolder.ofFloat("BOTTOM", from.bottom, to.bottom),
        ).apply {
            duration = 150
            addUpdateListener(HighlightAnimatorListener(this@HighlightView, type))
            start()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val extra = lineHeightCompensation
        canvas.drawRect(line.left.toFloat(), line.top.toFloat(), line.right.toFloat(), line.bottom + extra, linePaint)
        canvas.drawRect(word.left.toFloat(), word.top.toFloat(), word.right.toFloat(), word.bottom + extra, wordPaint)
    }
}
