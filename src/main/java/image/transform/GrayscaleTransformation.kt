/*
 * Turns an image gray by drawing it into a pooled bitmap of the same size through a colour filter
 * whose saturation is zero. The transform has no parameters, so every instance is equal and uses
 * its class name as the cache key.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import app.size.Size
import image.pool.BitmapPool
import image.util.bitmapConfig

/** Apply a grayscale color filter to the image. */
class GrayscaleTransformation : Transformation {

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = colorFilter
        val config = bitmapConfig(input)

        // The output matches the input's width and height and the pool's config choice for it.
        val output = pool.get(input.width, input.height, config)
        val canvas = Canvas(output)
        canvas.drawBitmap(input, 0f, 0f, paint)

        return output
    }

    override fun cacheKey(): String = GrayscaleTransformation::class.java.name

    override fun equals(other: Any?): Boolean {
        return other is GrayscaleTransformation
    }

    override fun hashCode() = GrayscaleTransformation::class.java.hashCode()

    override fun toString() = "GrayscaleTransformation()"

    companion object {
        /**
         * Built once and shared by every instance and call.
         */
        private val colorFilter = ColorMatrixColorFilter(
            ColorMatrix().apply { setSaturation(0f) },
        )
    }
}
