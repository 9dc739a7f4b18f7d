/*
 * Rounds each of the four corners with its own radius in pixels. For a pixel size, the output
 * measures the requested box divided by the FILL scale multiplier, and for the original size it
 * measures the input. The input is centred by translating a clamped bitmap shader, and a rounded
 * rectangle spanning the whole output is filled with that shader. The four radii determine
 * equality, the hash, the cache key and the string form.
 */
package image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Shader
import androidx.annotation.Px
import app.size.OriginalSize
import app.size.PixelSize
import app.size.Size
import image.pool.BitmapPool
import image.scale.Scale
import image.scale.Scaler
import image.util.bitmapConfig
import kotlin.math.roundToInt

class RoundedCornersTransformation(
        @Px private val topLeft: Float = 0f,
        @Px private val topRight: Float = 0f,
        @Px private val bottomLeft: Float = 0f,
        @Px private val bottomRight: Float = 0f
) : Transformation {

    init {
        // Negative radii fail at construction with IllegalArgumentException.
        require(topLeft >= 0 && topRight >= 0 && bottomLeft >= 0 && bottomRight >= 0) {
            "All radii must be >= 0."
        }
    }

    override suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        val outputWidth: Int
        val outputHeight: Int
        when (size) {
            is PixelSize -> {
                val multiplier = Scaler.computeScale(
                    input.width,
                    input.height,
                    size.width,
                    size.height,
                    Scale.FILL,
                )
                // Dividing by the multiplier gives the requested box in input pixels, e.g. a
                // multiplier of 0.5 on 100x80 gives 200x160, so the input is not resampled.
                outputWidth = (size.width / multiplier).roundToInt()
                outputHeight = (size.height / multiplier).roundToInt()
            }
            is OriginalSize -> {
                outputWidth = input.width
                outputHeight = input.height
            }
        }

        val config = bitmapConfig(input)
        val output = pool.get(outputWidth, outputHeight, config)
        val canvas = Canvas(output)
        // Clearing to transparent keeps everything outside the rounded path transparent, whatever
        // the pooled bitmap held before.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Center the input bitmap in the output.
        val matrix = Matrix()
        // The offset is negative when the input is larger, e.g. output 200 and input 300 give -50,
        // so the middle of the input shows.
        val dx = (outputWidth - input.width) / 2f
        val dy = (outputHeight - input.height) / 2f
        matrix.setTranslate(dx, dy)

        // Draw the corner radii.
        val shader = BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(matrix)
        paint.shader = shader
        // Path radii go in x/y pairs clockwise from top-left, so bottom-right comes before
        // bottom-left, and each corner gets equal x and y radii.
        val radii = floatArrayOf(
            topLeft, topLeft, topRight, topRight,
            bottomRight, bottomRight, bottomLeft, bottomLeft,
        )
        val rectF = RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())
        val path = Path().apply { addRoundRect(rectF, radii, Path.Direction.CW) }
        canvas.drawPath(path, paint)

        return output
    }

    override fun cacheKey(): String {
        // Every radius is in the key, e.g. radii 8, 8, 0, 0 end in "-8.0,8.0,0.0,0.0", so
        // differently rounded results are never mistaken for one another.
        return "${RoundedCornersTransformation::class.java.name}-$topLeft,$topRight,$bottomLeft,$bottomRight"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RoundedCornersTransformation) return false
        // The radii are compared with exact float equality.
        return topLeft == other.topLeft && topRight == other.topRight &&
                bottomLeft == other.bottomLeft && bottomRight == other.bottomRight
    }

    override fun hashCode(): Int {
        var result = topLeft.hashCode()
        result = 31 * result + topRight.hashCode()
        result = 31 * result + bottomLeft.hashCode()
        result = 31 * result + bottomRight.hashCode()
        return result
    }

    override fun toString() =
            "RoundedCornersTransformation(topLeft=$topLeft, topRight=$topRight, " +
                    "bottomLeft=$bottomLeft, bottomRight=$bottomRight)"
}
