package app.scanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt

/** Straightens the page a scan's four corners outline (top-left, top-right, bottom-right, bottom-left). */
class PageDetector {

    /** The quadrilateral [corners] of [bitmap] mapped onto an upright rectangle. */
    fun warpPerspective(bitmap: Bitmap, corners: List<PointF>): Bitmap {
        require(corners.size == 4) { "four corners needed" }
        val (tl, tr, br, bl) = corners
        val width = max(hypot(tr.x - tl.x, tr.y - tl.y), hypot(br.x - bl.x, br.y - bl.y)).roundToInt().coerceAtLeast(1)
        val height = max(hypot(bl.x - tl.x, bl.y - tl.y), hypot(br.x - tr.x, br.y - tr.y)).roundToInt().coerceAtLeast(1)
        val matrix = Matrix()
        val src = floatArrayOf(tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y)
        val dst = floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat())
        matrix.setPolyToPoly(src, 0, dst, 0, 4)
        val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(out).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
        return out
    }

    /**
     * Looks for the page's corners in a photo. No corner detector is in the build (the app's came
     * with a native vision library), so none are found and callers take the whole image as the page.
     */
    fun detect(bitmap: Bitmap): PageDetection = PageDetection(null)

    /** The cover image of a scanned page: the page cut out along its corners. */
    fun crop(bitmap: Bitmap, corners: List<PointF>): Bitmap = warpPerspective(bitmap, corners)
}

/** What [PageDetector.detect] found: the page's corners, null or empty when none. */
class PageDetection(var corners: List<PointF>?)
