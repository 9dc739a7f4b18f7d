// Stands in for Coil 1.x's coil.decode.DecodeUtils.computeSizeMultiplier (Coil is not served):
// the factor that scales the source to fill or fit the destination.
package image.scale

import kotlin.math.max
import kotlin.math.min

object Scaler {
    fun computeScale(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int, scale: Scale): Double {
        val widthPercent = dstWidth / srcWidth.toDouble()
        val heightPercent = dstHeight / srcHeight.toDouble()
        return when (scale) {
            Scale.FILL -> max(widthPercent, heightPercent)
            Scale.FIT -> min(widthPercent, heightPercent)
        }
    }
}
