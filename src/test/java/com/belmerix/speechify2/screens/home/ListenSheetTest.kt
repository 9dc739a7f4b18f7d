/*
 * Opens a record from Home and checks that the listen sheet shows its pages and follows the
 * player. Before each test, an MP3 decoder is added and a PlayerService is bound to a
 * LocalSpeechServer. After each test, these are torn down together with the media-session routes.
 * The test stores a web record with a cover file and two pages in the local page cache, clicks its
 * library row and waits for the sheet. It then checks the title, the first page, a highlight that
 * moves with playback, the next button, a seek to 75 %, and that no resumed notice appeared.
 * bindPlayerService is shared with other tests that play.
 */
package com.belmerix.speechify2.screens.home

import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.media.MediaBrowserServiceCompat
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.notifications.PlayerService
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import java.util.Date
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.LocalSpeechServer
import testsupport.MediaSessionRoutes
import testsupport.RoutedMediaController
import testsupport.RoutedMediaSession
import testsupport.RoutedTransportControls

/** The listen sheet opened from Home shows the record's pages, follows the spoken word, seeks and skips. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class])
class ListenSheetTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance starts its own server; bindPlayerService points the service at its port.
     */
    private val server = LocalSpeechServer().start()
    private val component get() = (app as HiltApplicationBase).generatedComponent() as AppComponent
    /**
     * Set in startPlayerService, which runs before every test.
     */
    private lateinit var service: ServiceController<PlayerService>

    /**
     * The checks below rely on these texts' lengths. pages[0] is 48 characters, its second
     * sentence starts at index 26, and pages[1] is 62 characters.
     */
    private val pages = listOf(
        "The first page opens here. It has two sentences.",
        "The second page follows on. Its last sentence ends the record.",
    )

    @Before
    fun startPlayerService() {
        // The decoder is added before the service is created, so it is in place when playback
        // starts.
        testsupport.addMp3Decoder()
        service = bindPlayerService(server)
    }

    @After
    fun stop() {
        testsupport.removeMp3Decoder()
        // Destroys the service before the routes are reset and the server is stopped, which is the
        // reverse of setup.
        service.destroy()
        MediaSessionRoutes.reset()
        server.stop()
        FirebaseAuth.getInstance().signOut()
    }

    /** A web record with a cover image (a 200 px wide PNG) and its two pages in the local cache. */
    private fun addWebRecord(owner: String): String {
        val id = "rec-" + UUID.randomUUID().toString().take(12)
        val cover = File(app.cacheDir, "$id.png")
        // Writes a 200×120 bitmap as a PNG file; the record below stores the file's absolute path
        // as its cover.
        cover.outputStream().use { Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The record has no lastReadCharIndex, so it has no saved position; the last assertion
        // depends on this.
        FirebaseFirestore.getInstance().collection("items").document(id).set(
            mapOf("id" to id, "type" to "record", "recordType" to "WEB", "status" to "success", "title" to "Listen test",
                "description" to "Two pages", "owner" to owner, "createdAt" to Timestamp(1_700_000_000L, 0),
                "coverImagePath" to cover.absolutePath, "isArchived" to false, "isRemoved" to false)
        )
        // Blocks until both pages are stored, so they are in the cache before Home opens the
        // record.
        runBlocking {
            pages.forEachIndexed { i, text ->
                component.localDatabase.get().getProcessedPageDao().insert(ProcessedPage("page-$i-$id", id, Date(), i, parsedText = text))
            }
        }
        return id
    }

    private fun layout(view: View) {
        // Lays the view out at 1080×1920 so that child views and text layouts exist for the
        // checks.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1080, 1920)
    }

    /** Waits with the clock running (the player keeps its time by it). */
    private fun advanceUntil(message: String, condition: () -> Boolean) =
        waitUntil(message, 10_000) {
            // Advances the main-looper clock by 50 ms on each check, so time-driven playback keeps
            // moving while the test waits.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            condition()
        }

    @Test
    fun openingARecordFromHomeShowsItsPagesAndFollowsThePlayer() {
        val uid = signInEmailUser()
        addWebRecord(uid)
        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.playerHomeIntent()).setup().use { controller ->
            val home = controller.get()
            val connection = component.mediaSessionConnection.get()
            waitUntil("the library") {
                // Expects one row for this record plus the seed rows, and waits for the
                // subscription to finish loading.
                home.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS && !home.homeViewModel.subscription.isLoading
            }
            layout(home.binding.recyclerView)
            val row = (0 until home.binding.recyclerView.childCount).map { home.binding.recyclerView.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.titleTextView).text == "Listen test" }
            row.findViewById<View>(R.id.itemContainer).performClick()

            // the sheet: the title, the cover above the two pages
            lateinit var sheet: ListenBottomSheet
            waitUntil("the sheet with the pages and the cover") {
                val shown = home.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG) as ListenBottomSheet?
                if (shown != null) sheet = shown
                // Three items means the two pages plus one row at position 0, which must have view
                // type 15.
                shown?.binding != null && shown.adapter.itemCount == 3 && shown.adapter.getItemViewType(0) == 15
            }
            val binding = sheet.binding!!
            assertEquals("Listen test", binding.currentTrackTitleTextView.text.toString())
            // the notices shown over the title (the record has no saved position)
            val container = binding.constraintLayoutSnackbarContainer
            // Records the notices already shown, and the listener below adds any shown later.
            // Together they catch a resumed notice at any point in the test.
            val notices = (0 until container.childCount).mapTo(mutableListOf()) {
                container.getChildAt(it).findViewById<TextView>(R.id.textViewMessage)?.text.toString()
            }
            container.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View, child: View) {
                    notices += child.findViewById<TextView>(R.id.textViewMessage)?.text.toString()
                }
                override fun onChildViewRemoved(parent: View, child: View) {}
            })
            layout(binding.root)
            val list: RecyclerView = binding.recyclerViewText
            // The first page is at adapter position 1 because position 0 holds the row before the
            // pages.
            val firstPage = list.findViewHolderForAdapterPosition(1)!!.itemView as TextView
            assertEquals(pages[0], firstPage.text.toString())

            // playing: the spoken word is highlighted, and the highlight moves on with the voice
            advanceUntil("playing") { connection.engineState.value == EngineState.PLAYING }
            // Lays the sheet out again on every check, because the highlight's rectangles are
            // measured from the laid-out text.
            advanceUntil("a word highlighted") { layout(binding.root); sheet.pendingPosition != null && !binding.highlightView.lineRect.isEmpty }
            val firstWord = sheet.pendingPosition!!
            // pendingPosition.first holds the highlighted word's character index, so a larger
            // value means the highlight has moved on.
            advanceUntil("the highlight moves on") { layout(binding.root); sheet.pendingPosition!!.first > firstWord.first }

            // next: to the start of the next sentence
            val before = connection.playerPosition.value!!.charIndex
            binding.nextButton.performClick()
            advanceUntil("the next sentence") {
                // indexOf(" It has") is 26, the space before the second sentence, so playback must
                // reach at least that character.
                connection.playerPosition.value!!.charIndex >= pages[0].indexOf(" It has")
            }
            assertTrue(before < pages[0].indexOf(" It has"))

            // seeking to 75%: the player moves there (the second page)
            val seekBar: SeekBar = binding.progress
            // Calls the listener in the order a drag would: start tracking, set progress to 75,
            // stop tracking.
            val listener = shadowOf(seekBar).onSeekBarChangeListener
            listener.onStartTrackingTouch(seekBar)
            listener.onProgressChanged(seekBar, 75, true)
            listener.onStopTrackingTouch(seekBar)
            advanceUntil("moved to the second page") {
                // The threshold is 48 + 62 / 2 = 79, which is past the middle of the second page
                // in the 110 characters of text.
                connection.playerPosition.value!!.charIndex > pages[0].length + pages[1].length / 2
            }
            // neither the first play nor the seek is a resume
            assertFalse(notices.toString(), app.getString(R.string.activity_home_msg_item_resumed) in notices)
        }
    }
}

/**
 * The player service, created and bound as the system would bind it for a MediaBrowser (the sheet's
 * player view model connects to it), speaking through the local TTS stand-in [server].
 */
internal fun bindPlayerService(server: LocalSpeechServer): ServiceController<PlayerService> {
    val app = RuntimeEnvironment.getApplication()
    val service = Robolectric.buildService(PlayerService::class.java).create()
    // Replaces every ":<digits>/" in the configured URL with this server's port, so speech
    // requests go to the local server.
    service.get().viewModel.ttsServerUrl =
        app.getString(R.string.tts_server_url).replace(Regex(":\\d+/"), ":${server.port}/")
    // The binder comes from onBind with the media browser service interface action. It is then
    // registered so that binding to this component returns that binder.
    val binder = service.get().onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
    // Maps this process's uid to the app's package, so a package check on the caller's uid finds
    // this app.
    shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
    return service
}
