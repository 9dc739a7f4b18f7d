package com.belmerix.speechify2.screens.scan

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

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun openCrop(activity: ScanFlowActivity): CropFragment {
        val camera = currentScreen(activity) as CameraFragment
        camera.binding!!.takePictureButton.performClick()
        assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })
        camera.binding!!.doneButton.performClick()
        waitFor(200) { false }
        return currentScreen(activity) as CropFragment
    }

    @Test
    fun draggingACornerChangesThePolygonAndApplyingChangesThePage() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val crop = openCrop(activity)
            val binding = FragmentCropBinding.bind(crop.requireView())
            assertEquals(View.VISIBLE, binding.polygonView.visibility)
            assertEquals("Page 1 of 1", binding.totalPagesCount.text.toString())
            val before = binding.polygonView.points
            val topLeft = binding.polygonView.getChildAt(0)

            touch(topLeft, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(topLeft, MotionEvent.ACTION_MOVE, 20f, 30f)
            touch(topLeft, MotionEvent.ACTION_UP, 20f, 30f)

            val after = binding.polygonView.points
            assertEquals(before[0]!!.x + 20f, after[0]!!.x, 0.01f)
            assertEquals(before[0]!!.y + 30f, after[0]!!.y, 0.01f)
            assertEquals(before[2], after[2])

            binding.textViewCropItem.performClick()
            waitFor(50) { false }
            val page = activity.scanViewModel.pages.single()
            assertEquals(PointF(after[0]!!.x, after[0]!!.y), page.corners!![0])
            assertEquals(activity.scanViewModel.pages, activity.scanViewModel.pagesLiveData.value)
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
            val corners = activity.scanViewModel.pages.single().corners
            val topLeft = binding.polygonView.getChildAt(0)
            touch(topLeft, MotionEvent.ACTION_DOWN, 0f, 0f)
            touch(topLeft, MotionEvent.ACTION_MOVE, 20f, 30f)
            touch(topLeft, MotionEvent.ACTION_UP, 20f, 30f)

            binding.closeButton.performClick()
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
            assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })
            camera.binding!!.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == 2 })
            camera.binding!!.doneButton.performClick()
            waitFor(200) { false }
            val crop = currentScreen(activity) as CropFragment
            val (first, second) = activity.scanViewModel.pages
            assertEquals(first, crop.selectedPage)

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
