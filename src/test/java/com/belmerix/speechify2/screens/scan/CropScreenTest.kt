/*
 * Robolectric tests of the crop screen, reached by taking photos on the camera screen and pressing
 * done. The outline's handles must sit on the page's stored corners after mapping from photo
 * pixels to view coordinates. Dragging a corner or an edge handle and pressing apply must write
 * the matching photo-pixel corners back. Close must leave the corners unchanged. The next action
 * marks pages reviewed and moves through them. touch sends synthetic MotionEvents straight to a
 * handle view.
 */
package com.belmerix.speechify2.screens.scan

import android.graphics.Matrix
import android.graphics.PointF
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.belmerix.speechify2.databinding.FragmentCropBinding
import com.belmerix.speechify2.screens.scan.ScanTestSupport.currentScreen
import com.belmerix.speechify2.screens.scan.ScanTestSupport.waitFor
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import com.belmerix.speechify2.screens.scan.crop.CropFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CropScreenTest {

    @Before
    fun setUp() {
        testsupport.forgetStaticViewModelFactory()
        ScanTestSupport.grantCamera()
        ScanTestSupport.tutorialSeen(true)
    }

    /**
     * Down time and event time are the same moment, and the meta state is 0. The coordinates are
     * in the handle's own frame, so a move from 0,0 to 20,30 is a drag of 20 by 30.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        // The event is returned to the MotionEvent pool once it has been dispatched.
        event.recycle()
    }

    /**
     * Takes one photo, presses done, pauses for the screen change and waits for the image to load.
     * It then pauses once more so that the outline is placed before the caller reads it.
     */
    private fun openCrop(activity: ScanFlowActivity): CropFragment {
        val camera = currentScreen(activity) as CameraFragment
        camera.binding!!.takePictureButton.performClick()
        assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })
        camera.binding!!.doneButton.performClick()
        waitFor(200) { false }
        val crop = currentScreen(activity) as CropFragment
        // the photo loads through Glide, whose target places the outline on it
        assertTrue(waitFor { crop.imageSize != null })
        waitFor(50) { false }
        return crop
    }

    @Test
    fun theOutlineSitsOnThePhotoAndADraggedCornerCropsThatPart() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val crop = openCrop(activity)
            val binding = FragmentCropBinding.bind(crop.requireView())
            val page = activity.scanViewModel.pages.single()
            val corners = page.corners!!
            assertEquals(View.VISIBLE, binding.polygonView.visibility)
            assertEquals("Page 1 of 1", binding.totalPagesCount.text.toString())
            // a point of the photo (in its pixels) where the image view shows it, in the outline's coordinates
            val preview = binding.previewImageView
            // The steps apply in this order: preScale takes page pixels to the drawable's own
            // pixels, imageMatrix takes those to the image view, and postTranslate moves into the
            // outline view's frame. For example, a page 768 px wide shown through a 384 px
            // drawable is scaled by 0.5 first.
            val toShown = Matrix(preview.imageMatrix).apply {
                preScale(preview.drawable.intrinsicWidth / page.size!!.width.toFloat(), preview.drawable.intrinsicHeight / page.size!!.height.toFloat())
                postTranslate((preview.left - binding.polygonView.left).toFloat(), (preview.top - binding.polygonView.top).toFloat())
            }
            // Maps one point through a matrix by copying it into a two-element array for
            // mapPoints.
            fun map(m: Matrix, p: PointF) = floatArrayOf(p.x, p.y).also { m.mapPoints(it) }.let { PointF(it[0], it[1]) }
            val shown = corners.map { map(toShown, it) }
            // the outline sits on the photo's corners
            binding.polygonView.points.values.zip(shown).forEach { (point, corner) ->
                assertEquals(corner.x, point.x, 1f)
                assertEquals(corner.y, point.y, 1f)
            }
            // an untouched apply keeps the corners
            binding.textViewCropItem.performClick()
            page.corners!!.zip(corners).forEach { (now, was) ->
                assertEquals(was.x, now.x, 1f)
                assertEquals(was.y, now.y, 1f)
            }
            // a dragged corner crops the part of the photo under it
            val topLeft = binding.polygonView.getChildAt(0)
            touch(topLeft, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(topLeft, MotionEvent.ACTION_MOVE, 20f, 30f)
            touch(topLeft, MotionEvent.ACTION_UP, 20f, 30f)
            val dragged = binding.polygonView.points[0]!!
            binding.textViewCropItem.performClick()
            // The inverse matrix takes the dragged handle back into page pixels, which is what
            // apply should store.
            val underIt = map(Matrix().also { toShown.invert(it) }, dragged)
            assertEquals(underIt.x, page.corners!![0].x, 2f)
            assertEquals(underIt.y, page.corners!![0].y, 2f)
            // The corner must have moved inward past 40 by 60 page pixels, which is more than the
            // raw 20 by 30 view drag.
            assertTrue(underIt.x > 40f && underIt.y > 60f)
            // Apply must also publish the updated list to pagesLiveData.
            assertEquals(activity.scanViewModel.pages, activity.scanViewModel.pagesLiveData.value)
        }
    }

    @Test
    fun draggingAnEdgeByItsMidHandleMovesBothCornersAndKeepsTheHandleBetweenThem() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val polygon = FragmentCropBinding.bind(openCrop(controller.get()).requireView()).polygonView
            val before = polygon.points
            val topMid = polygon.getChildAt(3) // the top edge's handle
            touch(topMid, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(topMid, MotionEvent.ACTION_MOVE, 0f, 40f)
            touch(topMid, MotionEvent.ACTION_UP, 0f, 40f)
            // Points 0 and 1 are the top-left and top-right corners, which the top edge joins.
            val (left, right) = polygon.points.let { it[0]!! to it[1]!! }
            assertEquals(before[0]!!.y + 40f, left.y, 1f)
            assertEquals(before[1]!!.y + 40f, right.y, 1f)
            // The handle's centre, its position plus half its size, must follow the midpoint of
            // the moved edge.
            assertEquals((left.x + right.x) / 2, topMid.x + topMid.width / 2, 1f)
            assertEquals((left.y + right.y) / 2, topMid.y + topMid.height / 2, 1f)
        }
    }

    @Test
    fun cornersKeepTheirPlacesWhenShown() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val crop = openCrop(activity)
            val binding = FragmentCropBinding.bind(crop.requireView())
            val shown = binding.polygonView.points.values.toList()
            // clockwise from the top-left, as the page's corners: the bottom corners are not swapped
            assertTrue(shown[2].x > shown[3].x)
            assertTrue(shown[2].y > shown[1].y)
        }
    }

    @Test
    fun closeLeavesWithoutApplyingTheMovedCorner() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val crop = openCrop(activity)
            val binding = FragmentCropBinding.bind(crop.requireView())
            // Taken before the drag and compared after close.
            val corners = activity.scanViewModel.pages.single().corners
            val topLeft = binding.polygonView.getChildAt(0)
            touch(topLeft, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(topLeft, MotionEvent.ACTION_MOVE, 20f, 30f)
            touch(topLeft, MotionEvent.ACTION_UP, 20f, 30f)

            binding.closeButton.performClick()
            // Close goes back to the camera with no pause, and it discards the dragged corner.
            assertTrue(currentScreen(activity) is CameraFragment)
            assertEquals(corners, activity.scanViewModel.pages.single().corners)
        }
    }

    @Test
    fun nextMarksThePageReviewedAndShowsTheFollowingOne() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val camera = currentScreen(activity) as CameraFragment
            camera.binding!!.takePictureButton.performClick()
            // Each photo is waited for before the next press, so two separate pages exist.
            assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })
            camera.binding!!.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == 2 })
            camera.binding!!.doneButton.performClick()
            waitFor(200) { false }
            val crop = currentScreen(activity) as CropFragment
            val (first, second) = activity.scanViewModel.pages
            assertEquals(first, crop.selectedPage)

            // The listener built with 2 is called directly with a null view. It marks the shown
            // page reviewed and selects the next one.
            app.listeners.CropFragmentClickListener(crop, 2).onClick(null)
            waitFor(50) { false }
            assertTrue(first.reviewed)
            assertEquals(second, crop.selectedPage)
            // on the last page it stays there
            app.listeners.CropFragmentClickListener(crop, 2).onClick(null)
            waitFor(50) { false }
            assertEquals(second, crop.selectedPage)
            assertTrue(second.reviewed)
        }
    }
}
