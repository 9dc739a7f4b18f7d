/*
 * Crops an image to a centred circle whose diameter is the shorter side. It draws a filled circle
 * onto a pooled square bitmap, then draws the input over it with an SRC_IN transfer mode, so only
 * pixels inside the circle survive. The transform has no parameters, so all instances are equal
 * and share one cache key.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import app.size.Size
import image.pool.BitmapPool
import image.util.bitmapConfig

class CircleCropTransformation : Transformation {

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        // Square input to a new bitmap of size diameter.
        val minSize = minOf(input.width, input.height)
        val halfSize = minSize / 2f

        val diameter = minSize
        val config = bitmapConfig(input)

        val output = pool.get(diameter, diameter, config)
        val canvas = Canvas(output)

        // Draw a circle mask.
        canvas.drawCircle(halfSize, halfSize, halfSize, paint)
        // Set after the circle is drawn so the mask itself is painted normally; SRC_IN then keeps
        // the source only where the mask has alpha.
        paint.xfermode = xfermode
        // This centres the input; for 200x100, halfSize is 50, so it is drawn at (-50, 0) and its
        // middle 100 columns fill the circle.
        canvas.drawBitmap(input, halfSize - input.width / 2f, halfSize - input.height / 2f, paint)

        return output
    }

    override fun cacheKey(): String = CircleCropTransformation::class.java.name

    override fun equals(other: Any?): Boolean {
        return other is CircleCropTransformation
    }

    override fun hashCode() = CircleCropTransformation::class.java.hashCode()

    override fun toString() = "CircleCropTransformation()"

    companion object {
        private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    }
}
