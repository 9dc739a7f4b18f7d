/*
 * Robolectric tests of the edit-pages screen, reached by taking three photos, pressing done and
 * then pressing done again on the crop screen. The tests cover reordering, select-all,
 * tap-to-unselect and delete, and the trailing add item that returns to the camera. They also
 * check the page numbers' contrast, that done finishes the scan, and that deleting every page
 * leaves the screen. card forces a measure and layout so that the recycler's view holders exist
 * before a card is read.
 */
package com.belmerix.speechify2.screens.scan

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.belmerix.speechify2.R
import androidx.recyclerview.widget.RecyclerView
import app.editpages.PagesAdapter
import com.belmerix.speechify2.databinding.FragmentCropBinding
import com.belmerix.speechify2.screens.scan.ScanTestSupport.currentScreen
import com.belmerix.speechify2.screens.scan.ScanTestSupport.waitFor
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import com.belmerix.speechify2.screens.scan.crop.CropFragment
import com.belmerix.speechify2.screens.scan.edit.EditPagesFragment
import com.belmerix.speechify2.databinding.EditScanPagesItemBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditPagesScreenTest {

    @Before
    fun setUp() {
        testsupport.forgetStaticViewModelFactory()
        ScanTestSupport.freshDatabase()
        ScanTestSupport.grantCamera()
        ScanTestSupport.tutorialSeen(true)
    }

    /**
     * Each press is waited for until the count reaches start + i, so the photos are added one at a
     * time even when pages already exist.
     */
    private fun takePhotos(activity: ScanFlowActivity, count: Int): CameraFragment {
        val camera = currentScreen(activity) as CameraFragment
        val start = activity.scanViewModel.pages.size
        for (i in 1..count) {
            camera.binding!!.takePictureButton.performClick()
            assertTrue(waitFor { activity.scanViewModel.pages.size == start + i })
        }
        return camera
    }

    /**
     * The current screen is read right after each done click, with no pause in between.
     */
    private fun openEditPages(activity: ScanFlowActivity): EditPagesFragment {
        takePhotos(activity, 3).binding!!.doneButton.performClick()
        val crop = currentScreen(activity) as CropFragment
        FragmentCropBinding.bind(crop.requireView()).doneButton.performClick()
        return currentScreen(activity) as EditPagesFragment
    }

    /**
     * A fixed 1080 x 1920 measure and layout make the recycler bind its holders. The position must
     * be a page, because the cast fails on the add item.
     */
    private fun card(fragment: EditPagesFragment, position: Int): View {
        val recycler = fragment.binding!!.recyclerView
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        val holder = recycler.findViewHolderForAdapterPosition(position)!!
        return (holder as PagesAdapter.PageViewHolder).binding.cardView
    }

    @Test
    fun editPagesReordersSelectsAllDeletesAndAdds() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val edit = openEditPages(activity)
            val binding = edit.binding!!
            val model = activity.scanViewModel
            val (a, b, c) = model.pages.map { it.path }
            // There are three pages plus the trailing add item.
            assertEquals(4, binding.recyclerView.adapter!!.itemCount) // three pages and the add item
            assertEquals(View.VISIBLE, binding.noItemsSelected.visibility)

            // reorder: drag the first page onto the third (the grid's drag callback)
            assertTrue(edit.pagesAdapter.onItemMoved(0, 2))
            waitFor(50) { false }
            assertEquals(listOf(b, c, a), model.pages.map { it.path })

            // select all
            binding.selectAllButton.performClick()
            waitFor(50) { false }
            assertTrue(model.pages.all { it.selected })
            assertEquals(View.VISIBLE, binding.selectionTools.visibility)
            assertEquals("3 pages selected", binding.selectedPagesCount.text.toString())

            // tap the first card to unselect it, then delete the other two
            card(edit, 0).performClick()
            waitFor(50) { false }
            assertEquals("2 pages selected", binding.selectedPagesCount.text.toString())
            binding.deleteSelectedButton.performClick()
            waitFor(50) { false }
            assertEquals(listOf(b), model.pages.map { it.path })
            // One page plus the add item.
            assertEquals(2, binding.recyclerView.adapter!!.itemCount)
            assertEquals(View.GONE, binding.selectionTools.visibility)

            // add: the trailing item goes back to the camera, where another page is taken
            val recycler = binding.recyclerView
            // Called only for its layout, so that the holder at position 1, the add item, exists.
            card(edit, 0)
            recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            val camera = currentScreen(activity) as CameraFragment
            // The count starts from the one remaining page, so one more photo makes two.
            takePhotos(activity, 1)
            assertEquals(2, model.pages.size)
            assertEquals("2", camera.binding!!.imageCountTextView.text.toString())
        }
    }

    @Test
    fun pageNumbersAreReadableOnALightPage() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val edit = openEditPages(controller.get())
            // the number's colour against its background laid over a white page, unselected and selected
            fun contrast(): Double {
                val number = card(edit, 0).findViewById<TextView>(R.id.serialNumber)
                // Any background that is not a ColorDrawable counts as transparent, so the number
                // is then measured against white itself.
                val background = (number.background as? ColorDrawable)?.color ?: Color.TRANSPARENT
                return ColorUtils.calculateContrast(number.currentTextColor, ColorUtils.compositeColors(background, Color.WHITE))
            }
            // The number must reach at least 4.5 to 1 both before and after its card is selected.
            assertTrue(contrast() >= 4.5)
            card(edit, 0).performClick()
            waitFor(50) { false }
            assertTrue(edit.pagesAdapter.pages[0].selected)
            assertTrue(contrast() >= 4.5)
        }
    }

    @Test
    fun doneOnEditPagesFinishesTheScan() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val edit = openEditPages(activity)
            edit.binding!!.doneButton.performClick()
            // The view model's error, or an empty message, is shown if the activity does not
            // finish.
            assertTrue(activity.scanViewModel.errorEvent.value ?: "", waitFor { activity.isFinishing })
        }
    }

    @Test
    fun deletingEveryPageGoesBack() {
        Robolectric.buildActivity(ScanFlowActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val edit = openEditPages(activity)
            edit.binding!!.selectAllButton.performClick()
            // Deleting every page must take the user off the edit screen.
            edit.binding!!.deleteSelectedButton.performClick()
            waitFor(50) { false }
            assertTrue(activity.scanViewModel.pages.isEmpty())
            assertTrue(currentScreen(activity) !is EditPagesFragment)
        }
    }
}
