/*
 * Decodes each image URI into a bitmap, scales it down and pairs it with the last segment of the
 * URI's path. The list of pairs goes to ScanViewModel.preparePages. The result is stored through
 * processPage, and the returned record is scheduled as inactive.
 */
package app.home

import android.content.ContentResolver
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.callbacks.DecoderHeaderListener
import app.text.TextHelpers
import com.belmerix.speechify2.screens.home.HomeViewModel
import com.belmerix.speechify2.screens.scan.ScanViewModel

suspend fun processImagesAndClose(
    imageUris: List<Uri>,
    homeViewModel: HomeViewModel,
    contentResolver: ContentResolver
) {
    imageUris.map {
        // API 28 and above decode through ImageDecoder with DecoderHeaderListener.instance; older
        // versions use the MediaStore bitmap getter.
        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source = ImageDecoder.createSource(contentResolver, it)
            ImageDecoder.decodeBitmap(source, DecoderHeaderListener.instance)
        } else {
            MediaStore.Images.Media.getBitmap(contentResolver, it)
        }
        val scaledBitmap = TextHelpers.scaleBitmapDown(
            bitmap = bitmap,
            maxDimension = 1024
        )
        // For a path such as /docs/img.jpg this gives img.jpg; a URI with no path gives an empty
        // name.
        val filename = it.path?.split("/")?.lastOrNull() ?: ""
        scaledBitmap to filename
    }.let {
        ScanViewModel.Companion.preparePages(it, homeViewModel.pageDetector, homeViewModel.cacheFolder)
    }.let {
        val recordId = homeViewModel.libraryRepository.processPage(it)
        homeViewModel.scheduleItem(recordId, active = false)
    }

}
