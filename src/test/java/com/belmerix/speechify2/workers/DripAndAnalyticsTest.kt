/*
 * Exercises the drip event log and analytics. DripManager events are stored as rows read through
 * readingDao: signed-out events carry a session id, signed-in events carry the user's uid.
 * DripLogWorker, queued when SplashScreenActivity starts, uploads the rows to a Firestore
 * collection and deletes them. Other cases watch Amplitude's event middleware for tracked events,
 * and check that logging out from the profile screen leaves an anonymous user and no drip session.
 * tearDown signs out and drops WorkManager, so each test starts with no user and no queued work.
 */
package com.belmerix.speechify2.workers

import androidx.work.WorkManager
import app.analytics.AnalyticsManager
import app.analytics.DripManager
import app.di2.AppComponent
import com.amplitude.api.Amplitude
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import io.intercom.android.sdk.Intercom
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowApplication
import testsupport.forgetWorkManager
import testsupport.waitUntil

/** Drip events stored in Room, uploaded and cleared by DripLogWorker; analytics reach Amplitude. */
@RunWith(RobolectricTestRunner::class)
class DripAndAnalyticsTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val component = app.generatedComponent() as AppComponent
    private val auth = FirebaseAuth.getInstance()
    /**
     * Getters fetch from the component on each use.
     */
    private val dao get() = component.readingDao.get()
    private val drip get() = component.speechifyManager.get()
    private val prefs get() = component.preferences.get().preferences

    @After
    fun tearDown() {
        auth.signOut()
        forgetWorkManager()
    }

    /**
     * Polls every 20 ms, for up to 10 s, until the table holds at least count rows, then returns
     * whatever it holds, so a short list fails in the caller's assertion. Runs on Dispatchers.IO
     * to keep the Room queries off the main thread.
     */
    private fun stored(count: Int) = runBlocking(Dispatchers.IO) {
        val deadline = System.currentTimeMillis() + 10_000
        var rows = dao.getAll()
        while (rows.size < count && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            rows = dao.getAll()
        }
        rows
    }

    @Test
    fun dripEventsAreStoredThenUploadedAndCleared() {
        // signed out (no user): stored under a new anonymous session id, no crash on the null user
        auth.signOut()
        drip.logEvent(DripManager.DripEventType.USAGE_DOCUMENT_IMPORTED, mapOf("type" to "pdf"))
        // single() fails if more or fewer than one row was stored.
        val first = stored(1).single()
        assertEquals("android_usage_document_imported", first.name)
        // Properties are stored as a JSON string.
        assertEquals("{\"type\":\"pdf\"}", first.properties)
        assertNull(first.email)
        val session = prefs.getString("DRIP_SESSION_ID", null)
        assertNotNull(session)
        assertEquals(session, first.sessionId)

        // a signed-in (email) user: the uid, no session
        auth.createUserWithEmailAndPassword("drip-${System.nanoTime()}@example.com", "secret123").resultNow()
        // A null property map gives a null properties column, as asserted below.
        drip.logEvent(DripManager.DripEventType.TRIAL_STARTED, null)
        // Waits for two rows and picks the trial row by name, since the order of getAll is not
        // asserted.
        val second = stored(2).first { it.name == "android_trial_started" }
        // For this user the email column holds the uid.
        assertEquals(auth.currentUser!!.uid, second.email)
        assertNull(second.sessionId)
        assertNull(second.properties)

        // sign-out clears the drip session
        auth.signOut()
        // clearSession is called directly after sign-out and removes the stored session id.
        drip.clearSession()
        assertNull(prefs.getString("DRIP_SESSION_ID", null))

        // the uploader: the launcher queues it; WorkManager, in the app's main process (where it
        // runs work at once), builds it through the app's worker configuration and runs it
        forgetWorkManager()
        // Sets the process name in both places the current process is read from, before
        // WorkManager.initialize runs.
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        WorkManager.initialize(app, app.workManagerConfiguration)
        fun queued() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(DripLogWorker.UNIQUE_WORK_NAME).get()
        // No drip upload is queued yet, so any entry seen later comes from the launcher.
        assertTrue(queued().isEmpty())
        // The activity is set up and closed at once; the wait below observes the work it queued.
        Robolectric.buildActivity(SplashScreenActivity::class.java).setup().close()
        waitUntil("the queued drip rows uploaded and cleared", 10_000) {
            runBlocking(Dispatchers.IO) { dao.getAll() }.isEmpty()
        }
        // Exactly one entry exists under the unique work name.
        assertEquals(1, queued().size)
        val uploaded = FirebaseFirestore.getInstance().collection(DripLogWorker.COLLECTION).get().resultNow()
            .documents.map { it.getString("name") }
        // containsAll tolerates other documents already in the collection.
        assertTrue(uploaded.containsAll(listOf("android_usage_document_imported", "android_trial_started")))
    }

    @Test
    fun analyticsEventsReachTheAmplitudeClient() {
        val seen = Collections.synchronizedList(mutableListOf<String>())
        // Two events are expected: one from track and one from logEvent.
        val latch = CountDownLatch(2)
        // Offline mode stops uploads, while the middleware still receives each event.
        val client = Amplitude.getInstance().initialize(app, "test-api-key").setOffline(true)
        client.addEventMiddleware { payload, next ->
            seen.add(payload.event.getString("event_type"))
            latch.countDown()
            // Passing the payload on keeps the client's own handling of the event.
            next.run(payload)
        }
        AnalyticsManager.track("open", mapOf("from" to "test"), true)
        AnalyticsManager.logEvent("android_listen_to_document_reminder_sent", emptyMap())
        assertTrue(latch.await(10, TimeUnit.SECONDS))
        // Both names are expected with a single android_ prefix; the second name was passed
        // already prefixed.
        assertTrue(seen.containsAll(listOf("android_open", "android_listen_to_document_reminder_sent")))
        // trackAttribution also reaches the support chat's event log
        assertTrue(Intercom.client().loggedEvents.any { it.first == "open" })
    }

    @Test
    fun loggingOutFromTheProfileStartsANewDripSession() {
        // A known old session id is stored first, so its removal can be checked.
        prefs.edit().putString("DRIP_SESSION_ID", "old-session").commit()
        auth.createUserWithEmailAndPassword("out-${System.nanoTime()}@example.com", "secret123").resultNow()
        org.robolectric.Robolectric.buildActivity(com.belmerix.speechify2.screens.profile.ProfileActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val deadline = System.currentTimeMillis() + 10_000
            // Polls until the log-out button is visible, under a 10 s deadline shared with the
            // next wait.
            while (activity.binding.logOutButton.visibility != android.view.View.VISIBLE && System.currentTimeMillis() < deadline) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(10)
            }
            activity.binding.logOutButton.performClick()
            // Log-out is expected to end with a new anonymous user, and the loop waits for that.
            while (auth.currentUser?.isAnonymous != true && System.currentTimeMillis() < deadline) {
                org.robolectric.shadows.ShadowLooper.idleMainLooper(); Thread.sleep(10)
            }
            assertTrue(auth.currentUser!!.isAnonymous)
            assertNull(prefs.getString("DRIP_SESSION_ID", null))
        }
    }
}
