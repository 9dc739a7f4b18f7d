/*
 * A Glide target that runs once a page image loads. It fits the polygon overlay to the area the
 * image fills in the preview and shows the drawable. It then rescales the page's stored corners
 * into that area and hands them to the polygon view. fragment.imageSize is written before the
 * corner math reads it back, so that order matters.
 */
package app.listeners

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.Size
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.crop.CropFragment
import com.bumptech.glide.request.target.CustomTarget as ResourceTarget
import com.bumptech.glide.request.transition.Transition as ResourceTransition

class CropImageTarget(
    val fragment: CropFragment,
    val page: ScanViewModel.ScanPage,
) : ResourceTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: ResourceTransition<in Drawable>?) {
        val imageRatio = (resource.intrinsicWidth.toFloat() / resource.intrinsicHeight)

        val imageViewAspectRatio = fragment.binding.previewImageView.run { width.toFloat() / height }
        // A view wider than the image means the image fills the height, so only the overlay width
        // shrinks. For example, a 1000x1000 view and a 500x1000 image give w = 1000*500/1000 =
        // 500. The narrower case mirrors this on height.
        val imageSize: Size = if (imageViewAspectRatio > imageRatio) {
            val w = fragment.binding.previewImageView.height * resource.intrinsicWidth / resource.intrinsicHeight
            fragment.binding.polygonView.layoutParams.width = w
            Size(w, fragment.binding.polygonView.height)
        } else if (imageViewAspectRatio < imageRatio) {
            val h = fragment.binding.previewImageView.width * resource.intrinsicHeight / resource.intrinsicWidth
            fragment.binding.polygonView.layoutParams.height = h
            Size(fragment.binding.polygonView.width, h)
        } else {
            Size(fragment.binding.polygonView.width, fragment.binding.polygonView.height)
        }
        fragment.imageSize = imageSize
        fragment.binding.previewImageView.setImageDrawable(resource)

        val vertices: MutableMap<Int, PointF>? = fragment.imageSize?.let { size ->
            page.corners?.let { verts ->
                val points = LinkedHashMap<Int, PointF>()
                // Without a stored page size no vertices are produced, and the polygon view keeps
                // its previous points.
                val resizedImageSize = page.size ?: return@let null
                // Assume that the image is scaled by width or height
                var scale = size.width.toFloat() / resizedImageSize.width
                var scaleX = 0f
                var scaleY = size.height.toFloat() / resizedImageSize.height
                val paddingY: Float
                // The smaller ratio becomes the uniform scale and the other axis is centred by an
                // offset. For example, size 500x1000 with page size 1000x1000 gives scale 0.5,
                // scaleY 1 and paddingY = (500-1000)/2 = -250, so corner (1000,1000) maps to (500,
                // 750).
                if (scale < scaleY) {
                    paddingY = (resizedImageSize.height * scale - size.height) / 2
                    scaleX = 0f
                    scaleY = scale
                } else if (scale > scaleY) {
                    paddingY = 0f
                    scaleX = (resizedImageSize.width * scaleY - size.width) / 2
                    scale = scaleY
                } else {
                    paddingY = 0f
                }
                verts.map { PointF(it.x * scale - scaleX, it.y * scaleY - paddingY) }.forEachIndexed { i, point ->
                    when (i) {
                        // Corner list positions 2 and 3 are swapped when keyed into the map, so in
                        // corner order the keys come out as 0, 1, 3, 2.
                        2 -> points[3] = point
                        3 -> points[2] = point
                        else -> points[i] = point
                    }
                }
                points
            }
        }
        if (vertices != null) {
            fragment.binding.polygonView.points = vertices
            // Posting queues displayFaster on the view's thread, so it runs after this callback
            // returns.
            fragment.binding.polygonView.post(fragment::displayFaster)
            Log.d("ScanViewModel", "Displaying ${page.path} with vertices ${page.corners}")
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {

    }
}
