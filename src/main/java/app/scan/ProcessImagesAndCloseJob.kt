package app.scan

import com.belmerix.speechify2.screens.scan.ScanViewModel

/**
 * Job that processes the pages of a [ScanViewModel]
 * and posts the returned value to its document id.
 */
internal class ProcessImagesAndCloseJob(
  private val viewModel: ScanViewModel,
) {
  suspend fun run() {
    viewModel.documentId.value =
      viewModel.repository.processPage(viewModel.pages)
  }
}
