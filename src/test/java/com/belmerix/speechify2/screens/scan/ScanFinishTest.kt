/*
 * Drives the scan flow's camera screen through two captures and the done event, then checks the
 * activity's result and the pending record it stored. A second case sends the done event with no
 * pages. setUp resets the static view-model factory and the database's shared instance, grants the
 * camera permission and marks the scanning tutorial as seen, so each run opens on the camera
 * screen with an empty store. The stored record is read back through the app's generated
 * component, from the database the activity wrote to.
 */
package com.belmerix.speechify2.screens.scan

import android.app.Activity
import app.camera.ui.CameraClickListener
import com.belmerix.speechify2.localDatabase.ImageStatus
import com.belmerix.speechify2.localDatabase.LocalDatabase
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.scan.ScanTestSupport.app
import com.belmerix.speechify2.screens.scan.ScanTestSupport.currentScreen
import com.belmerix.speechify2.screens.scan.ScanTestSupport.waitFor
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import kotlinx.coroutines.runBlocking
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

@RunWith(RobolectricTestRunner::class)
class ScanFinishTest {

    @Before
    fun setUp() {
        testsupport.forgetStaticViewModelFactory()
        ScanTestSupport.freshDatabase()
        ScanTestSupport.grantCamera()
        ScanTestSupport.tutorialSeen(true)
    }

    @Test
    fun finishingCreatesAPendingScanRecord() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val fragment = currentScreen(activity) as CameraFragment
            // waitFor idles the main looper until the page list grows, so the second click starts
            // only after the first capture has landed in scanViewModel.pages.
            fragment.binding!!.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == 1 })
            fragment.binding!!.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == 2 })
            // Paths are taken in capture order, to compare with the stored images once they are
            // sorted by index.
            val paths = activity.scanViewModel.pages.map { it.path }

            // the done event, as the camera's listener 4 posts it
            CameraClickListener(fragment, 4).onClick(fragment.binding!!.doneButton)

            // The error event's text is the assertion message, so a failed save shows why the
            // activity did not finish.
            assertTrue(activity.scanViewModel.errorEvent.value ?: "", waitFor { activity.isFinishing })
            val result = shadowOf(activity)
            assertEquals(Activity.RESULT_OK, result.resultCode)
            val recordId = result.resultIntent.getLongExtra("recordId", -1)
            val record = runBlocking { (app as com.belmerix.speechify2.MainApplication).let { it.generatedComponent() as app.di2.AppComponent }.localDatabase.get().getPendingRecordItemsDao().getById(recordId) }
            assertNotNull(record)
            assertEquals(Record.Type.SCAN, record!!.pendingRecord.recordType)
            val images = record.recordImages.sortedBy { it.index }
            assertEquals(paths, images.map { it.path })
            assertTrue(images.all { it.status == ImageStatus.NONE })
            // Compared with zero tolerance, so any rounding in the stored boundary point fails the
            // test.
            assertEquals(600f, images[0].boundaryPoint3x!!, 0f)
            assertEquals(800f, images[0].boundaryPoint3y!!, 0f)
        }
    }

    @Test
    fun finishingWithoutPagesReportsAndStays() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            // Sets doneEvent directly with no capture, so the page list is empty when the activity
            // handles it.
            activity.scanViewModel.doneEvent.value = true
            // The boolean from waitFor is not asserted; if the wait times out, the assertEquals
            // below reports the actual message.
            waitFor(300) { activity.scanViewModel.errorEvent.value != null }
            assertEquals("Page list is empty. Please add at least one image", activity.scanViewModel.errorEvent.value)
            // The refusal keeps the activity open rather than finishing it with a result.
            assertFalse(activity.isFinishing)
        }
    }
}
