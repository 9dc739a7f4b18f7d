/*
 * Robolectric tests of the camera screen inside ScanFlowActivity. They cover the shutter, gallery
 * import, the flash toggle, the one-time tutorial dialogs, closing the screen and three failure
 * paths. Before each test the camera permission is granted and the tutorial is marked as seen.
 * Tests that need a different start change these settings after setUp has run. Pages end up in
 * activity.scanViewModel.pages, and the tests check that list together with the fragment's binding
 * views. DeviceCamera's static frame and failure flag are reset after every test.
 */
package com.belmerix.speechify2.screens.scan

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.camera.device.DeviceCamera
import app.scan.PhotoSaver
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.scan.ScanTestSupport.app
import com.belmerix.speechify2.screens.scan.ScanTestSupport.currentScreen
import com.belmerix.speechify2.screens.scan.ScanTestSupport.waitFor
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CameraScreenTest {

    /**
     * Granting the camera and marking the tutorial as seen means no dialog covers the screen;
     * tutorialShowsOnce and deniedCameraPermissionLeavesTheCameraOff undo these settings
     * afterwards.
     */
    @Before
    fun setUp() {
        testsupport.forgetStaticViewModelFactory()
        ScanTestSupport.grantCamera()
        ScanTestSupport.tutorialSeen(true)
    }

    @After
    fun tearDown() {
        // Both are static, so clearing them stops a fake frame or a forced failure from leaking
        // into the next test.
        DeviceCamera.frame = null
        DeviceCamera.failNextCapture = false
    }

    /**
     * Throws ClassCastException if the activity is showing any screen other than the camera.
     */
    private fun camera(activity: ScanFlowActivity) = currentScreen(activity) as CameraFragment

    @Test
    fun photoTakenAppearsAsThumbnailWithCount() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val binding = camera(activity).binding!!
            // With no photo yet, the thumbnail area is hidden.
            assertEquals(View.GONE, binding.lastImageContainer.visibility)

            binding.takePictureButton.performClick()

            // The thumbnail appears asynchronously after the shutter, so the test waits for its
            // drawable.
            assertTrue(waitFor { binding.lastImageImageView.drawable != null })
            assertEquals(View.VISIBLE, binding.lastImageContainer.visibility)
            assertEquals("1", binding.imageCountTextView.text.toString())
            assertEquals(app.getString(R.string.scan_more_pages), binding.captureHintTextView.text.toString())
            // single() also checks that exactly one page was added.
            val page = activity.scanViewModel.pages.single()
            assertTrue(java.io.File(page.path).length() > 0)
            assertEquals(600, page.size!!.width)
            assertEquals(800, page.size!!.height)
            // Only after the save do the shutter come back enabled and the done button appear.
            assertTrue(waitFor { binding.takePictureButton.isEnabled && binding.doneButton.visibility == View.VISIBLE })
        }
    }

    @Test
    fun photoTakenSidewaysIsSavedUprightAndScaledDown() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // a sideways photo as a phone camera saves it: landscape pixels, turned by its EXIF tag
            val file = ScanTestSupport.jpeg("sideways.jpg", 2048, 1536)
            // ORIENTATION_ROTATE_90 says that the stored 2048 x 1536 landscape pixels show upright
            // as 1536 x 2048 portrait.
            androidx.exifinterface.media.ExifInterface(file.path).apply {
                setAttribute(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                    androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90.toString())
                saveAttributes()
            }
            // The save runs on an IO thread. The test does not join the job; instead it waits on
            // pageLiveData for the result.
            @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
            kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.IO) {
                PhotoSaver(file, activity.scanViewModel).save()
            }
            // The page must point at the same file, which the saver rewrites in place.
            assertTrue(waitFor { activity.scanViewModel.pageLiveData.value?.path == file.path })
            val page = activity.scanViewModel.pageLiveData.value!!
            // at most 1024 px on the long side, upright, and the file holds what the page says
            assertEquals(768, page.size!!.width)
            assertEquals(1024, page.size!!.height)
            // Decoding the file checks that the pixels themselves were turned and scaled, not only
            // the EXIF tag.
            val stored = android.graphics.BitmapFactory.decodeFile(file.path)
            assertEquals(768, stored.width)
            assertEquals(1024, stored.height)
            // The third corner, clockwise from the top-left, is at the bottom, so it sits on the
            // page's 1024 px bottom edge.
            assertEquals(1024f, page.corners!![2].y, 0f)
        }
    }

    @Test
    fun reportAnIssueOpensTheSupportChat() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val chat = io.intercom.android.sdk.Intercom.client()
            val opened = chat.messengerOpened
            camera(controller.get()).binding!!.reportBugButton.performClick()
            assertEquals(opened + 1, chat.messengerOpened)
        }
    }

    @Test
    fun twoImagesPickedFromGalleryAppearWithCount() {
        // The two sizes differ so that the page order and the kept sizes can be told apart.
        val first = ScanTestSupport.jpeg("one.jpg", 300, 400)
        val second = ScanTestSupport.jpeg("two.jpg", 500, 200)
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val binding = camera(activity).binding!!

            binding.buttonGallery.performClick()
            // The pending request is kept so that the result can be sent back to the same intent.
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            val result = Intent().apply {
                // Two ClipData items stand for a multi-select return from the picker.
                clipData = ClipData.newRawUri("", Uri.fromFile(first)).apply { addItem(ClipData.Item(Uri.fromFile(second))) }
            }
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)

            assertTrue(waitFor { binding.lastImageImageView.drawable != null })
            assertEquals("2", binding.imageCountTextView.text.toString())
            // Both images are under 1024 px on the long side, so they keep their sizes, in the
            // order they were picked.
            assertEquals(listOf(300 to 400, 500 to 200), activity.scanViewModel.pages.map { it.size!!.width to it.size!!.height })
        }
    }

    @Test
    fun flashToggles() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val fragment = camera(controller.get())
            val flash = fragment.binding!!.toggleFlashButton
            val on = R.drawable.ic_baseline_flash_on_24
            val off = R.drawable.ic_baseline_flash_off_24
            assertTrue(flash.isEnabled)
            // createdFromResId tells which icon is shown: the on icon while the torch is off.
            assertEquals(on, shadowOf(flash.drawable).createdFromResId)

            flash.performClick()
            waitFor { fragment.cameraMode == 1 }
            // CameraX torch state 1 is ON and 0 is OFF, so the mode, the torch and the icon must
            // all change together.
            assertEquals(1, fragment.imageAnalysis!!.cameraInfo.torchState.value)
            assertEquals(off, shadowOf(flash.drawable).createdFromResId)

            flash.performClick()
            waitFor { fragment.cameraMode == 0 }
            assertEquals(0, fragment.imageAnalysis!!.cameraInfo.torchState.value)
            assertEquals(on, shadowOf(flash.drawable).createdFromResId)
        }
    }

    @Test
    fun tutorialShowsOnce() {
        // Undoes setUp so that this launch shows the tutorial.
        ScanTestSupport.tutorialSeen(false)
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use {
            // A condition that never holds makes this a fixed pause, giving the dialog time to
            // show.
            ScanTestSupport.waitFor(200) { false }
            val first = ShadowDialog.getShownDialogs().last() as AlertDialog
            assertTrue(first.isShowing)
            assertEquals(app.getString(R.string.find_your_light_title), first.findViewById<android.widget.TextView>(R.id.textViewTitle)!!.text.toString())
            // The action button moves to the second tutorial step.
            first.findViewById<View>(R.id.buttonAction)!!.performClick()
            ScanTestSupport.waitFor(100) { false }

            val second = ShadowDialog.getShownDialogs().last() as AlertDialog
            assertEquals(app.getString(R.string.crop_it_down_title), second.findViewById<android.widget.TextView>(R.id.textViewTitle)!!.text.toString())
            second.findViewById<View>(R.id.buttonAction)!!.performClick()
            ScanTestSupport.waitFor(100) { false }
            // The second step's button ends the tutorial.
            assertFalse(second.isShowing)
        }
        // A second launch must show no dialog, because seeing the tutorial once was stored.
        // Dialogs from the first launch are still listed but no longer showing.
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use {
            ScanTestSupport.waitFor(200) { false }
            assertTrue(ShadowDialog.getShownDialogs().none { d -> d.isShowing })
        }
    }

    @Test
    fun closingClearsThePages() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val binding = camera(activity).binding!!
            binding.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })

            binding.closeButton.performClick()
            // Short pause so that the close click's updates reach the view model and the views.
            ScanTestSupport.waitFor(50) { false }

            assertTrue(activity.scanViewModel.pages.isEmpty())
            assertEquals("0", binding.imageCountTextView.text.toString())
            assertEquals(View.GONE, binding.lastImageContainer.visibility)
            assertEquals(app.getString(R.string.point_your_camera), binding.captureHintTextView.text.toString())
        }
    }

    // ---- error paths ----

    @Test
    fun failedShutterReenablesTheButtonAndAddsNoPage() {
        // Set before the activity is built, so the first shutter press fails; tearDown clears it
        // again.
        DeviceCamera.failNextCapture = true
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val binding = camera(activity).binding!!
            binding.takePictureButton.performClick()
            ScanTestSupport.waitFor(50) { false }
            // A failed capture must add no page, re-enable the shutter, hide the progress bar and
            // post an error.
            assertTrue(activity.scanViewModel.pages.isEmpty())
            assertTrue(binding.takePictureButton.isEnabled)
            assertEquals(View.INVISIBLE, binding.progressBar.visibility)
            assertNotNull(activity.scanViewModel.errorEvent.value)
        }
    }

    @Test
    fun unreadableGalleryImageIsReportedAndSkipped() {
        val good = ScanTestSupport.jpeg("good.jpg", 200, 300)
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The unreadable file comes first, to show that one bad image is reported without
            // stopping the images after it.
            activity.addGalleryImages(listOf(Uri.fromFile(java.io.File(app.cacheDir, "missing.jpg")), Uri.fromFile(good)))
            ScanTestSupport.waitFor(50) { false }
            assertEquals(1, activity.scanViewModel.pages.size)
            assertEquals(app.getString(R.string.scan_gallery_image_unreadable), activity.scanViewModel.errorEvent.value)
        }
    }

    @Test
    fun deniedCameraPermissionLeavesTheCameraOff() {
        // Overrides the grant made in setUp.
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA)
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // The activity must still have asked for the permission.
            val request = shadowOf(activity).lastRequestedPermission
            assertNotNull(request)
            val fragment = camera(activity)
            // Passes whether the permission value is false or was never set.
            assertTrue(activity.scanViewModel.cameraPermission.value != true)
            // With the permission denied, no analysis or capture use case is bound.
            assertEquals(null, fragment.imageAnalysis)
            assertEquals(null, fragment.imageCapture)
        }
    }
}
