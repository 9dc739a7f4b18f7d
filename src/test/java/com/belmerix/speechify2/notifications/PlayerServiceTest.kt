package com.belmerix.speechify2.notifications

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Process
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.os.bundleOf
import androidx.media.MediaBrowserServiceCompat
import app.di2.AppComponent
import app.di2.HiltApplicationBase
import app.localdb.ProcessedPage
import app.notifications.observe.PlayerEvent
import com.belmerix.speechify2.R
import com.belmerix.speechify2.common.tts.models.EngineState
import com.belmerix.speechify2.common.tts.models.PlaybackStatus
import com.belmerix.speechify2.common.tts.models.Voice
import com.belmerix.speechify2.player.PlayerViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Date
import java.util.Locale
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
import standin.LocalSpeechServer
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowTextToSpeech
import testsupport.MediaSessionRoutes
import testsupport.RoutedMediaController
import testsupport.RoutedMediaSession
import testsupport.RoutedTransportControls
import testsupport.addMp3Decoder
import testsupport.removeMp3Decoder
import testsupport.waitUntil

/** The player service plays a record through its media session, with its notification. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoutedMediaSession::class, RoutedMediaController::class, RoutedTransportControls::class])
class PlayerServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = LocalSpeechServer().start()
    private val component get() = (app as HiltApplicationBase).generatedComponent() as AppComponent
    private lateinit var controller: ServiceController<PlayerService>
    private lateinit var service: PlayerService
    private lateinit var player: PlayerViewModel

    private val text = "First sentence here. Second sentence follows. Third one ends the page."

    @Before
    fun startService() {
        FirebaseAuth.getInstance().signInAnonymously()
        addMp3Decoder()
        controller = Robolectric.buildService(PlayerService::class.java).create()
        service = controller.get()
        service.viewModel.ttsServerUrl =
            app.getString(R.string.tts_server_url).replace(Regex(":\\d+/"), ":${server.port}/")
        // what binding to the service hands a MediaBrowser (the system does this on a device)
        val binder = service.onBind(Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, PlayerService::class.java), binder)
        shadowOf(app.packageManager).setPackagesForUid(Process.myUid(), app.packageName)
        player = component.playerViewModelFactory().create(PlayerViewModel::class.java)
        waitUntil("connected to the session", 5000) { player.mediaSessionConnection.isConnected.value == true }
    }

    @After
    fun stop() {
        removeMp3Decoder()
        controller.destroy()
        MediaSessionRoutes.reset()
        server.stop()
    }

    /** A record in the Firestore stand-in with its page text in the local cache. */
    private fun addRecord(): String {
        val id = "rec-" + UUID.randomUUID().toString().take(12)
        FirebaseFirestore.getInstance().collection("items").document(id).set(
            mapOf("id" to id, "recordType" to "TXT", "status" to "success", "title" to "Player test", "description" to "Three sentences",
                "owner" to FirebaseAuth.getInstance().currentUser!!.uid)
        )
        runBlocking {
            component.localDatabase.get().getProcessedPageDao()
                .insert(ProcessedPage("page-$id", id, Date(), 0, parsedText = text))
        }
        return id
    }

    private fun lastReadCharIndex(id: String): Any? =
        FirebaseFirestore.getInstance().collection("items").document(id).get().result.getData()!!["lastReadCharIndex"]

    /** The session reports the audio playing (not just buffering to play). */
    private fun playing() =
        player.mediaSessionConnection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING

    /** Waits with the clock running (the player's own thread keeps its time by it). */
    private fun advanceUntil(message: String, condition: () -> Boolean) =
        waitUntil(message, 10_000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            condition()
        }

    private fun playRecord(): String {
        val id = addRecord()
        player.mediaSessionConnection.transportControls.playFromMediaId(id, bundleOf("EXTRA_SHOULD_PLAY" to true))
        val connection = player.mediaSessionConnection
        waitUntil("the record plays", 8000) {
            connection.engineState.value == EngineState.PLAYING && connection.playingRecordId.value == id
        }
        return id
    }

    @Test
    fun playsARecordThroughTheSessionWithNotificationButtonsAndSavesTheLastReadPosition() {
        val id = playRecord()
        assertTrue("speech fetched from the server", server.requests.single().second.contains("Second sentence follows"))

        // the notification: the record's title, rewind / pause / forward, the service in the foreground
        advanceUntil("the session plays") { playing() }
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        advanceUntil("the player notification") { notifications.allNotifications.any { it.actions?.size == 3 } }
        val notification = notifications.allNotifications.single { it.actions?.size == 3 }
        assertEquals("Player test", shadowOf(notification).contentTitle)
        assertTrue("foreground", shadowOf(service).lastForegroundNotification != null)

        // forward: to the start of the next sentence
        notification.actions[2].actionIntent.send()
        // (the sentence starts at the space after the first one's full stop)
        val second = text.indexOf(" Second")
        advanceUntil("moved to the second sentence") {
            player.mediaSessionConnection.playerPosition.value?.charIndex in second until text.indexOf("Third")
        }

        // pause: playback stops and the position is saved to the record
        advanceUntil("the session plays again") { playing() }
        val paused = notifications.allNotifications.single { it.actions?.size == 3 }
        paused.actions[1].actionIntent.send()
        advanceUntil("paused") { player.mediaSessionConnection.engineState.value == EngineState.PAUSED }
        advanceUntil("last read position saved") { lastReadCharIndex(id) != null }
        val saved = (lastReadCharIndex(id) as Number).toInt()
        assertTrue("saved $saved", saved in second until text.indexOf("Third"))
    }

    /** The words a premium voice reads (Joey, the default here) are counted and taken from the user's wordsLeft. */
    @Test
    fun wordsListenedAreTakenFromWordsLeft() {
        val wordsLeft = FirebaseDatabase.getInstance()
            .getReference("userSubscriptions/${FirebaseAuth.getInstance().currentUser!!.uid}/resource/wordsLeft")
        wordsLeft.setValue(1000)
        playRecord()
        // the service syncs every 5 s of its clock
        advanceUntil("words taken from wordsLeft") { (wordsLeft.get().result.value as Number).toInt() < 1000 }
    }

    /** Play sent while paused reaches the service (it was dropped), and Forward's command name is one the service takes. */
    @Test
    fun playWhilePausedResumesAndForwardReachesTheService() {
        playRecord()
        advanceUntil("the session plays") { playing() }
        val connection = player.mediaSessionConnection
        player.dispatch(PlayerEvent.Pause)
        advanceUntil("paused") { connection.engineState.value == EngineState.PAUSED }

        player.dispatch(PlayerEvent.Play)
        advanceUntil("playing again") { connection.engineState.value == EngineState.PLAYING }

        player.dispatch(PlayerEvent.Forward)
        advanceUntil("moved to the second sentence") {
            connection.playerPosition.value?.charIndex in text.indexOf(" Second") until text.indexOf("Third")
        }
    }

    /** Loads a record through the session as the home screen does (its last-read index in the extras) and waits for the load. */
    private fun loadRecord(shouldPlay: Boolean, lastCharIndex: Int = 0) {
        val id = addRecord()
        player.mediaSessionConnection.transportControls.playFromMediaId(id,
            bundleOf("EXTRA_SHOULD_PLAY" to shouldPlay, "EXTRA_LAST_CHAR_INDEX" to lastCharIndex))
        val loaded = if (shouldPlay) PlaybackStatus.PLAYING else PlaybackStatus.READY
        waitUntil("the record loaded", 8000) {
            service.viewModel.currentRecord.value?.id == id && service.viewModel.status.value == loaded
        }
    }

    /** A record opened at its last-read character stays there (it was put back to the text's start). */
    @Test
    fun aRecordOpensAtItsLastReadPosition() {
        val second = text.indexOf(" Second")
        loadRecord(shouldPlay = false, lastCharIndex = second)
        assertEquals(second, service.viewModel.position.value.charIndex)
    }

    /** A free user's premium voice is swapped for the device's on play, and the session publishes that voice. */
    @Test
    fun freeUsersPlayPublishesTheDeviceVoiceItSwitchedTo() {
        ShadowTextToSpeech.addVoice(android.speech.tts.Voice("en-gb-x-gba-local", Locale.UK, 300, 200, false, emptySet()))
        assertTrue("starts with a premium voice", service.viewModel.voiceState.value.isPremium)
        loadRecord(shouldPlay = true)
        val published = service.viewModel.voiceState.value
        assertFalse("published $published", published.isPremium)
        assertEquals(Voice.getDefaultVoice(component.textToSpeech.get()), published)
    }
}
