package com.belmerix.speechify2.screens.home

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View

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

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val extra = lineHeightCompensation
        canvas.drawRect(line.left.toFloat(), line.top.toFloat(), line.right.toFloat(), line.bottom + extra, linePaint)
        canvas.drawRect(word.left.toFloat(), word.top.toFloat(), word.right.toFloat(), word.bottom + extra, wordPaint)
    }
}
