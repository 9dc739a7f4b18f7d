package image.transform

import android.graphics.Bitmap
import app.size.Size
import image.pool.BitmapPool

/**
 * Shown implementations derive cacheKey, equals and hashCode from their parameters only, so equal
 * instances give equal results.
 */
interface Transformation {

    /**
     * Transforms the input [Bitmap].
     *
     * @param pool A [BitmapPool] that can be used to obtain re-usable [Bitmap]s.
     * @param input The [Bitmap] to transform.
     * @param size The requested output size.
     */
    suspend fun transform(pool: BitmapPool, input: Bitmap, size: Size): Bitmap

    /**
     * A key used to uniquely identify this transformation.
     */
    fun cacheKey(): String
}
