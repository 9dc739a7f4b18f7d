package pages

import android.graphics.Bitmap
import android.graphics.PointF
import android.util.Size
import app.scanner.PageDetector
import com.belmerix.speechify2.screens.scan.ScanViewModel.ScanPage
import java.io.FileOutputStream

/**
 * Turns images picked from the gallery into scan pages (app.scan.LoadGalleryImagesJob): each
 * scaled image is written back over its file, so the page's size is its file's, and its corners are
 * the detected ones or, when none are found, the whole image (as app.scan.PhotoSaver does).
 */
object PageBuilder {

    /** How the pages' images are written. */
    class Options(val jpegQuality: Int = 90)

    fun build(images: List<Pair<Bitmap, String>>, detector: PageDetector, options: Options): List<ScanPage> =
        images.map { (bitmap, path) ->
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, options.jpegQuality, it) }
            val w = bitmap.width.toFloat()
            val h = bitmap.height.toFloat()
            val corners = detector.detect(bitmap).corners?.takeIf { it.isNotEmpty() }
                ?: listOf(PointF(0f, 0f), PointF(w, 0f), PointF(w, h), PointF(0f, h))
            ScanPage(path, Size(bitmap.width, bitmap.height), corners)
        }
}
