// Stands in for Coil 1.x's coil.bitmap.BitmapPool (Coil is not served): only get(), called by
// image/transform; BitmapPool() gives a pool that hands out new bitmaps.
package image.pool

import android.graphics.Bitmap

interface BitmapPool {
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap

    companion object {
        operator fun invoke(): BitmapPool = object : BitmapPool {
            override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap =
                Bitmap.createBitmap(width, height, config)
        }
    }
}
