package com.belmerix.speechify2.screens.home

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

/** The listen sheet's rules: the text follows a word off screen; a document without text says so. */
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
    private fun openSheet(pages: List<String>, block: (HomeActivity, ListenBottomSheet, ListenViewModel) -> Unit) {
        val id = addRecord(signInEmailUser(), "Rules", 0)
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
