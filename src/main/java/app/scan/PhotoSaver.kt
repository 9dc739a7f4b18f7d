/*
 * Normalises a camera photo on disk and publishes it as the current scan page. save reads the EXIF
 * rotation, downscales and rotates the image, and overwrites the file as a JPEG. It then runs page
 * detection on the main context and posts a ScanPage with the file path, size and corners.
 */
package app.scan

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.util.Size
import app.billing.AppCoroutines
import app.text.TextHelpers
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.ScanViewModel.ScanPage
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.withContext

/**
 * Save a photo obtained by camera to the [ScanViewModel].
 */
internal class PhotoSaver(
  private val file: File,
  private val model: ScanViewModel,
) {
  suspend fun save() {
    val path = file.absolutePath
    val exif = androidx.camera.core.impl.utils.Exif.createFromFileString(file.toString()).rotation
    val original = BitmapFactory.decodeFile(path)
    val bitmap = TextHelpers.scaleBitmapDown(original, 1024)
    val matrix = Matrix()
    matrix.postRotate(exif.toFloat()) // Rotate by the degrees read from the file
    val rotatedBitmap = Bitmap.createBitmap(
      bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
    )
    val out = FileOutputStream(path)
    rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
    out.close()
    
    // Detection and the page update run on the main context, while the file work above runs on the
    // caller's context.
    withContext(AppCoroutines.mainContext()) {
      val detection = model.pageDetector.detect(rotatedBitmap)
      // With no detected corners the whole bitmap is used; for an 800x600 image the corners run
      // clockwise: (0,0), (800,0), (800,600), (0,600).
      if (detection.corners.isNullOrEmpty()) {
        detection.corners = listOf(
            PointF(0f, 0f),
            PointF(rotatedBitmap.width.toFloat(), 0f),
            PointF(rotatedBitmap.width.toFloat(), rotatedBitmap.height.toFloat()),
            PointF(0f, rotatedBitmap.height.toFloat())
        )
      }
      model.pageLiveData.value = ScanPage(
        file.absolutePath,
        Size(rotatedBitmap.width, rotatedBitmap.height),
        detection.corners
      )
    }
  }
}
