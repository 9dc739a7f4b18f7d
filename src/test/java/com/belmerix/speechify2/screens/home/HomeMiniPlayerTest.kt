/*
 * Robolectric tests run Home with the real PlayerService and check the mini-player. The media
 * session, controller and transport controls are replaced by the routed shadows listed in @Config.
 * Before each test an MP3 decoder is added and the service is started with bindPlayerService
 * against a LocalSpeechServer; after it, the service, routes and server are torn down. Each test
 * stores records with a processed page of text, opens Home with playerHomeIntent, and waits on the
 * media session connection's state and on views. advanceUntil moves the main looper clock while
 * waiting, because the player keeps its time by it.
 */
package com.belmerix.speechify2.screens.home

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.localdb.ProcessedPage
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.notifications.PlayerService
import com.belmerix.speechify2.screens.home.HomeTestSupport.addRecord
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.google.firebase.auth.FirebaseAuth
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import testsupport.addMp3Decoder
import testsupport.removeMp3Decoder
import testsupport.waitUntil

/**
 * The mini-player with the player service behind it: Home hands the picked record to the player service, which
 * plays it; the mini-player's button pauses and resumes it, its icon and progress following the
 * player, and the mini-player opens the listen sheet.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class])
class HomeMiniPlayerTest {
    /**
     * JUnit builds a new instance for each test, so each test starts its own server here and
     * stop() ends it.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalSpeechServer().start()
    /**
     * The getter reads the component again on each use instead of holding one.
     */
    private val component get() = (app as HiltApplicationBase).generatedComponent() as AppComponent
    /**
     * Set in startPlayerService before each test and destroyed in stop().
     */
    private lateinit var service: ServiceController<PlayerService>

    /**
     * The page text has three sentences; the first test checks that the server was asked for the
     * second one.
     */
    private val text = "First sentence here. Second sentence follows. Third one ends the page."

    @Before
    fun startPlayerService() {
        // The decoder is added before the service starts.
        addMp3Decoder()
        service = bindPlayerService(server)
    }

    @After
    fun stop() {
        // The teardown undoes the setup: the decoder, the service, the routes, the server, then
        // the user.
        removeMp3Decoder()
        service.destroy()
        MediaSessionRoutes.reset()
        server.stop()
        FirebaseAuth.getInstance().signOut()
    }

    /** Waits with the clock running (the player's own thread keeps its time by it). */
    private fun advanceUntil(message: String, condition: () -> Boolean) =
        waitUntil(message, 10_000) {
            // Each poll moves the main looper's clock on by 50 ms before checking, so timed player
            // updates can run while waiting.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            condition()
        }

    private fun icon(activity: HomeActivity) =
        shadowOf(activity.binding.playPauseButton.drawable).createdFromResId

    @Test
    fun pickedRecordPlaysAndTheButtonPausesAndResumesIt() {
        val uid = signInEmailUser()
        val id = addRecord(uid, "Mini player", 1)
        runBlocking {
            // The record gets a processed page holding the text, so the player has text to speak.
            component.localDatabase.get().getProcessedPageDao()
                .insert(ProcessedPage("page-$id", id, Date(), 0, parsedText = text))
        }
        val playIcon = R.drawable.ic_baseline_play_24
        val pauseIcon = R.drawable.ic_baseline_pause_24

        Robolectric.buildActivity(HomeActivity::class.java, HomeTestSupport.playerHomeIntent()).setup().use { controller ->
            val activity = controller.get()
            val connection = activity.playerViewModel.mediaSessionConnection
            // Waits for the connection, the listed record and the loaded subscription before the
            // icon is checked.
            waitUntil("connected to the player", 5000) { connection.isConnected.value == true }
            waitUntil("the record listed", 8000) { activity.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS }
            waitUntil("subscription read", 8000) { !activity.homeViewModel.subscription.isLoading }
            // Before anything plays, the button shows the play icon.
            assertEquals(playIcon, icon(activity))

            // pick the record: the player loads and plays it, the mini-player shows it
            val list = activity.binding.recyclerView
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            // Clicking the row's itemContainer is how a record is picked.
            row(list, "Mini player").findViewById<View>(R.id.itemContainer).performClick()
            // Both the engine state and the playing record id must match, so another record
            // playing does not satisfy the wait.
            advanceUntil("the record plays") {
                connection.engineState.value == EngineState.PLAYING && connection.playingRecordId.value == id
            }
            // Each request's second element holds the request text; one must contain a sentence of
            // the page.
            assertTrue("speech fetched from the server", server.requests.any { it.second.contains("Second sentence follows") })
            // The icon and the session's playback state are checked together, so both must have
            // followed the player.
            advanceUntil("pause icon") {
                icon(activity) == pauseIcon && connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING
            }
            assertEquals("Mini player", activity.binding.titleView.text.toString())
            // the progress bar follows the player's position through the record's speech marks
            advanceUntil("progress") { activity.binding.playbackProgress.progress > 0 }

            // the button pauses, and plays again
            activity.binding.playPauseButton.performClick()
            // Each click flips the engine state, and the icon follows it.
            advanceUntil("paused") { connection.engineState.value == EngineState.PAUSED }
            advanceUntil("play icon") { icon(activity) == playIcon }

            activity.binding.playPauseButton.performClick()
            advanceUntil("playing again") { connection.engineState.value == EngineState.PLAYING }
            advanceUntil("pause icon again") {
                icon(activity) == pauseIcon && connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING
            }

            // the picked record opened the listen sheet; closed, the mini-player opens it again
            val sheet = { activity.supportFragmentManager.findFragmentByTag(HomeActivity.LISTEN_TAG) }
            (sheet() as androidx.fragment.app.DialogFragment).dismissNow()
            activity.binding.miniPlayer.performClick()
            advanceUntil("the listen sheet again") { sheet() != null }
        }
    }

    @Test
    fun homeOpenedOnANamedRecordShowsAndPlaysIt() {
        val uid = signInEmailUser()
        val named = addRecord(uid, "Named record", 1)
        // A newer record is added so the test shows that the extra, not the newest record, decides
        // what plays.
        val newest = addRecord(uid, "Newest record", 2)
        runBlocking {
            for (id in listOf(named, newest)) component.localDatabase.get().getProcessedPageDao()
                .insert(ProcessedPage("page-$id", id, Date(), 0, parsedText = text))
        }
        // the launcher's extra, as the listen reminder's tap passes it
        val intent = HomeTestSupport.playerHomeIntent().putExtra(HomeActivity.EXTRA_RECORD_ID, named)
        // Opening Home with EXTRA_RECORD_ID makes it pick and play that record without a click.
        Robolectric.buildActivity(HomeActivity::class.java, intent).setup().use { controller ->
            val activity = controller.get()
            val connection = activity.playerViewModel.mediaSessionConnection
            // Both stored records must be listed before playback is checked.
            waitUntil("the records listed", 8000) { activity.libraryAdapter.itemCount == 2 + HomeTestSupport.SEED_ROWS }
            advanceUntil("the named record plays") {
                connection.engineState.value == EngineState.PLAYING && connection.playingRecordId.value == named
            }
            assertEquals("Named record", activity.binding.titleView.text.toString())
            // Home's selected record and the listen view model's record id both follow the extra.
            assertEquals(named, activity.homeViewModel.selectedRecordLiveData.value!!.id)
            assertEquals(named, activity.listenViewModel.recordIdFlow.value)
        }
    }

    /**
     * findViewById may return null here, so children without a title view are skipped, and first()
     * throws if no row matches.
     */
    private fun row(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.titleTextView)?.text == title }
}
