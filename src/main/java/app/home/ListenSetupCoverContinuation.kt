/*
 * Sets the listen sheet's cover art from the record's drawable. The cover is shown only for WEB
 * records whose drawable does not come from resources; in every other case it is cleared.
 */
package app.home

import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.ListenBottomSheet

internal suspend fun ListenBottomSheet.setupCover(record: Record) {
    val ctx = requireContext()
    val image = record.getDrawable(ctx)
    if (image.isFromResource) {
        // drawables taken from resources are not shown as cover
        adapter.setCoverArt(null)
    } else {
        val showImage = record.recordType == Record.Type.WEB
        adapter.setCoverArt(if (showImage) image.drawable else null)
    }
}
