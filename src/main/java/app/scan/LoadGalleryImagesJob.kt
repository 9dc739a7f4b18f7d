/*
 * Builds scan pages from the selected gallery images by pairing each downscaled bitmap with its
 * path, then adds every built page to the view model.
 */
package app.scan

import android.graphics.BitmapFactory
import app.text.TextHelpers
import com.belmerix.speechify2.screens.scan.ScanViewModel
import pages.PageBuilder

/**
 * Job that loads gallery images into the [ScanViewModel].
 */
internal class LoadGalleryImagesJob(
  private val viewModel: ScanViewModel
) {
  fun load() {
    PageBuilder.build(
      viewModel.selectedGalleryImages
        .map {
          val bitmap = BitmapFactory.decodeFile(it.path)
          // Null decodes skip scaling and are filtered out next, so unreadable files add no page.
          Pair(if (bitmap == null) null else TextHelpers.scaleBitmapDown(bitmap, 1024), it.path)
        }
        .filter { it.first != null }
        .map { Pair(it.first!!, it.second) },
      viewModel.pageDetector,
      viewModel.pageOptions
    ).forEach { page ->
      viewModel.addPage(page)
    }
  }
}
