package com.belmerix.speechify2.screens.home

import android.graphics.drawable.ColorDrawable
import android.view.ContextThemeWrapper
import app.billing.ReaderSettings
import app.longtext.LongTextAdapter
import app.theme.resolveColor
import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.robolectric.shadows.ShadowLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.PlayerPosition
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.toRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.LocalSpeechServer
import testsupport.MediaSessionRoutes
import testsupport.RoutedMediaController
import testsupport.RoutedMediaSession
import testsupport.RoutedTransportControls

/** The listen sheet's rules: the text follows a word off screen, the highlight covers the word, a saved position gives the resumed notice, the dark theme's labels are light; a page without text yet is left out; a document without text says so. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class])
class ListenSheetRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val component get() = (app as HiltApplicationBase).generatedComponent() as AppComponent
    private val server = LocalSpeechServer().start()
    private val service = bindPlayerService(server)

    @After
    fun stop() {
        service.destroy()
        MediaSessionRoutes.reset()
        server.stop()
        FirebaseAuth.getInstance().signOut()
    }

    /** Opens the sheet over Home on a record with these pages (no player: the sheet's own view model loads them). */
    private fun openSheet(pages: List<String?>, lastRead: Int? = null, block: (HomeActivity, ListenBottomSheet, ListenViewModel) -> Unit) {
        val id = addRecord(signInEmailUser(), "Rules", 0)
        lastRead?.let { FirebaseFirestore.getInstance().collection("items").document(id).update(mapOf("lastReadCharIndex" to it)) }
        runBlocking {
            pages.forEachIndexed { i, text ->
                component.localDatabase.get().getProcessedPageDao().insert(ProcessedPage("page-$i-$id", id, Date(), i, parsedText = text))
            }
        }
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.playerHomeIntent()).setup().use { controller ->
            val home = controller.get()
            home.showListenBottomSheet()
            lateinit var sheet: ListenBottomSheet
            waitUntil("the sheet") {
                val shown = home.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG) as ListenBottomSheet?
                if (shown != null) sheet = shown
                shown?.binding != null
            }
            sheet.listenViewModel.requestRecord(toRecord(id), false)
            block(home, sheet, sheet.listenViewModel)
        }
    }

    @Test
    fun aSpokenWordOnAPageBelowTheScreenScrollsTheTextToIt() {
        // more pages than the screen holds
        val pages = (0 until 300).map { p -> "Page $p begins. Page $p ends." }
        openSheet(pages) { _, sheet, listen ->
            val binding = sheet.binding!!
            waitUntil("the pages") { sheet.adapter.itemCount == 300 && binding.recyclerViewText.childCount > 0 }
            val list = binding.recyclerViewText
            val manager = list.layoutManager as LinearLayoutManager
            assertEquals(0, manager.findFirstVisibleItemPosition())

            // the voice reaches a word of page 150 (the text follows the voice once the list has been
            // still for the scroll cooldown: a layout counts as a scroll)
            Thread.sleep(sheet.scrollCooldown + 100)
            val pageStart = pages.take(150).sumOf { it.length }
            listen.playerPosition.value = PlayerPosition(pageStart + pages[150].indexOf("begins"))
            waitUntil("scrolled to page 150") { 150 in manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition() }

            // once the page is on screen, the next word's line is highlighted on it (Robolectric's text
            // has no real glyph widths, so the line is what can be checked)
            listen.playerPosition.value = PlayerPosition(pageStart + pages[150].indexOf("ends"))
            waitUntil("the line highlighted") {
                // the highlight slides to the word (an animation: the clock runs)
                org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
                !binding.highlightView.lineRect.isEmpty
            }
            assertTrue(binding.highlightView.lineRect.top in 0f..list.height.toFloat())
        }
    }

    @Test
    fun theHighlightCoversTheSpokenWordAndTheTextScrollsItsLineToAThirdOfTheList() {
        val pages = (0 until 300).map { p -> "Page $p begins. Page $p ends." }
        openSheet(pages) { _, sheet, listen ->
            val binding = sheet.binding!!
            val list = binding.recyclerViewText
            val manager = list.layoutManager as LinearLayoutManager
            waitUntil("the pages") { sheet.adapter.itemCount == 300 && list.childCount > 0 }

            // a word on the last page wholly on screen (below the list's first third)
            val page = manager.findLastCompletelyVisibleItemPosition()
            Thread.sleep(sheet.scrollCooldown + 100)
            listen.playerPosition.value = PlayerPosition(pages.take(page).sumOf { it.length } + pages[page].indexOf("ends"))
            waitUntil("the word") { sheet.pendingPosition?.first?.let { it > 0 } == true }
            val first = sheet.pendingPosition!!.first
            val item = sheet.adapter.getPageForPosition(first)!!

            // where the word and its line are in the list: the page view's left edge and top padding
            // come before the text layout's own coordinates
            fun wordAndLineTop(): Pair<Float, Float>? {
                val text = (list.findViewHolderForAdapterPosition(item.pageNumber) as LongTextAdapter.TextViewHolder?)?.textView ?: return null
                val layout = text.layout ?: return null
                val offset = first - item.itemCharOffset
                val top = text.top + text.totalPaddingTop + layout.getLineTop(layout.getLineForOffset(offset))
                return text.left + text.totalPaddingLeft + layout.getPrimaryHorizontal(offset) to top.toFloat()
            }
            // the text scrolls the word's line to a third of the list, and the highlight (a short
            // animation: the clock runs) covers the word there
            waitUntil("the highlight on the word, a third down the list") {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
                val (left, top) = wordAndLineTop() ?: return@waitUntil false
                val word = binding.highlightView.wordRect
                abs(top - list.height / 3) <= 1 && abs(word.left - left) <= 1 && abs(word.top - top) <= 1
            }
        }
    }

    @Test
    fun aRecordWithASavedPositionShowsTheResumedNotice() {
        openSheet(listOf("One page to resume reading."), lastRead = 9) { _, sheet, _ ->
            val container = sheet.binding!!.constraintLayoutSnackbarContainer
            waitUntil("the resumed notice") {
                (0 until container.childCount).any {
                    container.getChildAt(it).findViewById<TextView>(R.id.textViewMessage)?.text == app.getString(R.string.activity_home_msg_item_resumed)
                }
            }
        }
    }

    @Test
    fun inTheDarkThemeTheSubtitlePageCountAndTimesAreLight() {
        openSheet(listOf("One page of text.")) { _, sheet, _ ->
            val binding = sheet.binding!!
            val dark = ContextThemeWrapper(app, R.style.Theme_Speechify_Dark)
            component.readerSettings.get().updateTheme(ReaderSettings.ReadingTheme.DARK)
            waitUntil("the dark page") { (binding.root.background as? ColorDrawable)?.color == dark.resolveColor(R.attr.spPageBackground) }

            val onPage = dark.resolveColor(R.attr.spTextColorOnPage)
            assertEquals(onPage, binding.currentTrackSubtitleTextView.currentTextColor)
            assertEquals(onPage, binding.currentTrackSubtitlePageTextView.currentTextColor)
            val onBar = dark.resolveColor(R.attr.spControlColorOnToolbar)
            assertEquals(onBar, binding.elapsedTime.currentTextColor)
            assertEquals(onBar, binding.totalTime.currentTextColor)
        }
    }

    @Test
    fun aPageWithoutTextYetIsLeftOutOfTheTextEachTimeThePagesArrive() {
        openSheet(listOf("First page.", null, "Third page.", "Fourth page.")) { _, sheet, listen ->
            val list = sheet.binding!!.recyclerViewText
            fun rows(): List<String> {
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1080, 1920)
                return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
            }
            val shown = listOf("First page.", "Third page.", "Fourth page.")
            waitUntil("the pages") { rows().isNotEmpty() }
            assertEquals(shown, rows())
            // the same record asked for again hands the list the same pages
            listen.loadRecord(listen.recordIdFlow.value!!)
            ShadowLooper.idleMainLooper()
            assertEquals(shown, rows())
        }
    }

    @Test
    fun aDocumentWithoutTextShowsTheNoTextMessage() {
        openSheet(listOf("   ", "\n")) { _, sheet, _ ->
            val binding = sheet.binding!!
            waitUntil("the no-text message") { binding.noTextMessage.visibility == View.VISIBLE }
            val container = binding.constraintLayoutSnackbarContainer
            val message = (0 until container.childCount).map { container.getChildAt(it).findViewById<TextView>(R.id.textViewMessage)?.text?.toString() }
            assertTrue(message.toString(), app.getString(R.string.no_text_message) in message)
        }
    }
}
