package image.transform

import android.graphics.Canvas

/**
 * Prepares a canvas before drawing; returns the resulting alpha.
 */
interface CanvasTransformer {

    /**
     * Returns what alpha any content drawn will have.
     */
    fun transform(canvas: Canvas): AlphaMode
}
