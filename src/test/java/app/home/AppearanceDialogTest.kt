/*
 * Drives the appearance dialog inside a Robolectric-built home screen and checks the reader
 * settings it writes. The two UI tests sign in an email user, build HomeActivity, show
 * AppearanceDialogFragment and idle the main looper, so the pager's child pages exist before any
 * view is looked up. Settings are read back through the application's AppComponent, and one test
 * builds a second ReaderSettings over the stored preferences to show that the choices outlive the
 * first instance. The last test calls AppearanceViewModel directly, with no activity, to check
 * that the font size stops at both ends.
 */
package app.home

import androidx.recyclerview.widget.RecyclerView
import app.billing.ReaderSettings
import app.di2.AppComponent
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.home.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The appearance dialog's theme page and font page set the reading theme, size and font. */
@RunWith(RobolectricTestRunner::class)
class AppearanceDialogTest {

    /**
     * Looks up ReaderSettings through the running application's AppComponent on every call. The
     * cast fails if the test application's component is not an AppComponent.
     */
    private fun settings(): ReaderSettings =
        ((RuntimeEnvironment.getApplication() as MainApplication).generatedComponent() as AppComponent).readerSettings.get()

    /** AndroidViewModelFactory's shared instance would hand an earlier test's Application to AppearanceViewModel. */
    @Before
    fun freshFactory() = testsupport.forgetStaticViewModelFactory()

    @Test
    fun themeSizeAndFontPagesSetTheReaderSettings() {
        HomeTestSupport.signInEmailUser()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        val dialog = AppearanceDialogFragment()
        dialog.show(activity.supportFragmentManager, "appearance")
        // show() only commits a fragment transaction. Idling the looper runs it, so the dialog's
        // view and its pager pages exist before childFragmentManager is queried.
        ShadowLooper.idleMainLooper()

        // the first page is the theme and size page (the pager used to show the font page twice)
        val pages = dialog.childFragmentManager.fragments
        // single() fails on zero or on several theme pages, so this also checks that the pager
        // holds exactly one theme page.
        val themePage = pages.filterIsInstance<AppearanceFragment>().single()
        val themeView = themePage.requireView()
        val sepia = themeView.findViewById<android.view.View>(com.belmerix.speechify2.R.id.imageViewThemeSepia)
        sepia.performClick()
        // Lets anything the click handler posted to the main thread run before themeFlow is read.
        ShadowLooper.idleMainLooper()
        assertEquals(ReaderSettings.ReadingTheme.SEPIA, settings().themeFlow.value)
        // Selection is mirrored on the views: sepia is selected and light is not, so the theme
        // buttons act as a one-of-many choice.
        assertTrue(sepia.isSelected)
        assertFalse(themeView.findViewById<android.view.View>(com.belmerix.speechify2.R.id.imageViewThemeLight).isSelected)

        // larger text: one step up from the default 20 sp, stored for the next start
        themeView.findViewById<android.view.View>(com.belmerix.speechify2.R.id.imageButtonFontLarge).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(ReaderSettings.FontSize.SP22, settings().fontSizeFlow.value)
        // The large-size button itself is left selected after the step up.
        assertTrue(themeView.findViewById<android.view.View>(com.belmerix.speechify2.R.id.imageButtonFontLarge).isSelected)

        // the fonts row turns to the font page, whose rows pick the font
        themeView.findViewById<android.view.View>(com.belmerix.speechify2.R.id.constraintLayoutFonts).performClick()
        ShadowLooper.idleMainLooper()
        // Page index 1 of the pager is the font page; binding is non-null only while the dialog's
        // view exists.
        assertEquals(1, dialog.binding!!.viewPager.currentItem)
        val fontPage = dialog.childFragmentManager.fragments.filterIsInstance<AppearanceFontFragment>().single()
        val list = fontPage.requireView() as RecyclerView
        // A RecyclerView creates no rows until it is measured and laid out. Specs of 0 are
        // UNSPECIFIED, and the 600x2000 bounds leave room for the rows. waitUntil then polls,
        // because the adapter may fill in later.
        list.measure(0, 0); list.layout(0, 0, 600, 2000)
        HomeTestSupport.waitUntil("font rows") { list.childCount >= 3 }
        val georgia = (0 until list.childCount).map { list.getChildAt(it) }.first {
            it.findViewById<android.widget.TextView>(com.belmerix.speechify2.R.id.textViewFontName).text == "Georgia"
        }
        georgia.performClick()
        // No looper idle comes between the click and this read, so the row click must store the
        // font at once.
        assertEquals("Georgia", settings().selectedFontFlow.value.name)

        // a new start reads the stored choices back
        val again = ReaderSettings(activity, (activity.application as MainApplication).let {
            (it.generatedComponent() as AppComponent).preferences.get()
        })
        assertEquals(ReaderSettings.ReadingTheme.SEPIA, again.themeFlow.value)
        assertEquals(ReaderSettings.FontSize.SP22, again.fontSizeFlow.value)
        assertEquals("Georgia", again.selectedFontFlow.value.name)
    }

    @Test
    fun theFontsLabelStandsClearOfItsCaret() {
        HomeTestSupport.signInEmailUser()
        val activity = Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.homeIntent()).setup().get()
        val dialog = AppearanceDialogFragment()
        dialog.show(activity.supportFragmentManager, "appearance")
        ShadowLooper.idleMainLooper()

        val themeView = dialog.childFragmentManager.fragments.filterIsInstance<AppearanceFragment>().single().requireView()
        // The width is exactly 600 and the height spec 0 is UNSPECIFIED, so the view takes its
        // natural height. The layout that follows gives the label and caret real left and right
        // edges.
        themeView.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY), 0)
        themeView.layout(0, 0, 600, themeView.measuredHeight)
        val row = themeView.findViewById<android.view.ViewGroup>(com.belmerix.speechify2.R.id.constraintLayoutFonts)
        // The row must hold exactly one TextView child; adding another text view to the row would
        // make single() fail.
        val label = (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<android.widget.TextView>().single()
        val caret = row.findViewById<android.view.View>(com.belmerix.speechify2.R.id.imageViewFontCaret)
        // The label must end at or before the caret's left edge and keep a positive width, so it
        // is neither overlapping nor squeezed to nothing.
        assertTrue("label ${label.left}..${label.right}, caret ${caret.left}..${caret.right}", label.right <= caret.left && label.width > 0)
    }

    @Test
    fun fontSizeStopsAtTheLargestAndSmallestSizes() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        val model = com.belmerix.speechify2.screens.home.AppearanceViewModel(app)
        // Six presses are more steps than the scale has above any starting size, so the size must
        // stay at SP24 rather than wrap or fail.
        repeat(6) { model.onClickFontSize(FONT_LARGE) }
        assertEquals(ReaderSettings.FontSize.SP24, settings().fontSizeFlow.value)
        // FONT_MEDIUM steps the size down; six presses reach SP16 and then stay there.
        repeat(6) { model.onClickFontSize(FONT_MEDIUM) }
        assertEquals(ReaderSettings.FontSize.SP16, settings().fontSizeFlow.value)
    }
}
