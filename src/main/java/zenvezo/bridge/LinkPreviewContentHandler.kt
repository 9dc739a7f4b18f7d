/*
 * Copies parsed page content into the LinkPreviewFragment's view model and sets contentReady after
 * the other fields.
 */
package zenvezo.bridge

import com.belmerix.speechify2.models.ZenveZoOutput
import com.belmerix.speechify2.screens.zenveZo.LinkPreviewFragment

class LinkPreviewContentHandler(private val fragment: LinkPreviewFragment) :
  JavascriptBridge.ContentListener {

  private fun updateViewModel(output: ZenveZoOutput) {
    fragment.viewModel.run {
      zenveZoOutput.value = output

      // Null data gives an empty string; each entry passes through textCleaner, so two entries a
      // and b become a, a blank line, then b.
      previewText.value = output.data.orEmpty().joinToString(separator = "\n\n", transform = textCleaner)
      previewTitle.value = output.title
      pageFavicon.value = output.favicon

      // Set only after all the other values have been set
      contentReady.setValue(true)
    }
  }

  override fun onContentReady(output: ZenveZoOutput?) {
    // A null output is ignored and leaves every field unchanged.
    output?.let(::updateViewModel)
  }

}
