// Stands in for Coil 1.x's coil.util Bitmap.safeConfig (Coil is not served): a bitmap's config,
// ARGB_8888 when it has none.
package image.util

import android.graphics.Bitmap

fun bitmapConfig(bitmap: Bitmap): Bitmap.Config = bitmap.config ?: Bitmap.Config.ARGB_8888
