/*
 * Runs each reminder worker under Robolectric, built through the app's own worker factory, and
 * checks what it posts. After each run the test reads the notification from the shadow
 * NotificationManager by its id and checks its title, text, channel and the activity intent behind
 * its tap. A worker that skips still returns success, so a skip shows only as a missing
 * notification. FirebaseAuth is shared across tests, so setUp and tearDown sign out, and setUp
 * also restores network access. Records written to the Firestore "items" collection need a
 * signed-in user, so signIn must come before addRecord.
 */
package com.belmerix.speechify2.workers

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.di2.AppComponent
import app.upsell.DiscountUpsellSheet
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.home.HomeActivity
import com.belmerix.speechify2.screens.splash.SplashScreenActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Each reminder posts its notification with the intent its code names, or skips. */
@RunWith(RobolectricTestRunner::class)
class ReminderWorkersTest {

    /**
     * The cast throws ClassCastException if the manifest's application is not MainApplication.
     */
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * The component supplies the preferences and the onboarding view model factory that later
     * tests read and drive.
     */
    private val component = app.generatedComponent() as AppComponent
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val auth = FirebaseAuth.getInstance()

    @Before
    fun setUp() {
        auth.signOut()
        // Gives the active network the internet capability, so a test that goes offline needs no
        // cleanup of its own.
        app.setOnline(true)
    }

    @After
    fun tearDown() = auth.signOut()

    /**
     * Calls doWork directly, so WorkManager's constraints and scheduling are skipped, and the test
     * thread blocks until the result. Any worker that is not a CoroutineWorker fails the cast.
     */
    private fun run(worker: ListenableWorker): ListenableWorker.Result =
        runBlocking(Dispatchers.IO) { (worker as androidx.work.CoroutineWorker).doWork() }

    private fun signIn() {
        // resultNow idles the main looper for up to 10 s. Reading the result of a task that has
        // not finished or has failed throws, which fails the test.
        auth.signInAnonymously().resultNow()
    }

    /** The activity intent behind a notification's content intent. */
    private fun contentIntentOf(notification: Notification) =
        shadowOf(notification.contentIntent).savedIntents.last()

    /**
     * Precondition: a signed-in user, since currentUser!! throws otherwise. The returned UUID
     * serves both as the document id and as the id field.
     */
    private fun addRecord(title: String, charIndex: Int?): String {
        val id = UUID.randomUUID().toString()
        val data = mutableMapOf<String, Any?>(
            // createRecord stores the record with its id (record.id = docRef.id)
            "id" to id, "title" to title, "type" to "record", "owner" to auth.currentUser!!.uid,
        )
        // A null charIndex leaves the field out entirely, which the tests below treat as "not yet
        // listened".
        if (charIndex != null) data["lastReadCharIndex"] = charIndex
        FirebaseFirestore.getInstance().collection("items").document(id).set(data)
        return id
    }

    @Test
    fun listenReminderOpensTheSplashWithTheRecord() {
        signIn()
        val id = addRecord("Field notes", null)
        // The worker reads the record id from its input data under the key "recordId".
        val worker = app.createWorker(ListenReminderWorker::class.java, workDataOf("recordId" to id))
        assertEquals(ListenableWorker.Result.success(), run(worker))

        // 1103 is the id the listen reminder posts under; 1102, 1001 and 1104 play the same role
        // for the workers below.
        val posted = shadowOf(notifications).getNotification(1103)
        assertNotNull(posted)
        // The title is the format string filled with the record's title, here "Field notes".
        assertEquals(app.getString(R.string.notification_title_listen_to_document, "Field notes"), shadowOf(posted).contentTitle)
        val intent = contentIntentOf(posted)
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        // The tap carries the record id, so the splash screen can start that record.
        assertEquals(id, intent.getStringExtra("PLAY_RECORD_ID"))
    }

    @Test
    fun listenReminderSkipsWhenOfflineAlreadyListenedOrRecordMissing() {
        signIn()
        // already listened: a reading position is saved
        val listened = addRecord("Read already", 42)
        assertEquals(ListenableWorker.Result.success(),
            run(app.createWorker(ListenReminderWorker::class.java, workDataOf("recordId" to listened))))
        // record missing
        assertEquals(ListenableWorker.Result.success(),
            run(app.createWorker(ListenReminderWorker::class.java, workDataOf("recordId" to "no-such-record"))))
        // offline
        val fresh = addRecord("Fresh", null)
        // The record exists and is unread, so missing network access is the only reason left to
        // skip.
        app.setOnline(false)
        assertEquals(ListenableWorker.Result.success(),
            run(app.createWorker(ListenReminderWorker::class.java, workDataOf("recordId" to fresh))))
        // signed out
        app.setOnline(true)
        // Network access is back, so being signed out is the only reason left to skip.
        auth.signOut()
        assertEquals(ListenableWorker.Result.success(),
            run(app.createWorker(ListenReminderWorker::class.java, workDataOf("recordId" to fresh))))
        assertNull(shadowOf(notifications).getNotification(1103))
    }

    @Test
    fun addDocumentReminderOpensTheAddDocumentChooser() {
        // Takes no input data and needs no sign-in.
        assertEquals(ListenableWorker.Result.success(), run(app.createWorker(AddDocumentReminderWorker::class.java)))
        val posted = shadowOf(notifications).getNotification(1102)
        assertNotNull(posted)
        assertEquals(app.getString(R.string.notification_title_add_document_reminder), shadowOf(posted).contentTitle)
        // The text is one of nine strings, _1 to _9, so the test accepts any of them. A missing
        // name would make getIdentifier return 0 and getString throw.
        val messages = (1..9).map {
            app.getString(app.resources.getIdentifier("notification_content_add_document_reminder_$it", "string", app.packageName))
        }
        assertTrue(shadowOf(posted).contentText.toString() in messages)
        val intent = contentIntentOf(posted)
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        // The default of false means the assertion fails if the extra is absent.
        assertTrue(intent.getBooleanExtra("EXTRA_SHOW_ADD_DOCUMENT_POP_UP", false))
    }

    @Test
    fun addDocumentReminderSkipsWhenNotificationsAreOff() {
        // Even with notifications turned off, the worker still reports success.
        shadowOf(notifications).setNotificationsEnabled(false)
        assertEquals(ListenableWorker.Result.success(), run(app.createWorker(AddDocumentReminderWorker::class.java)))
        assertNull(shadowOf(notifications).getNotification(1102))
    }

    @Test
    fun trialReminderSaysTheTrialEndsTomorrow() {
        // no di2 factory: WorkManager's default factory builds it from (context, params)
        val worker = app.createWorker(TrialReminderWorker::class.java)
        assertEquals(ListenableWorker.Result.success(), run(worker))
        val posted = shadowOf(notifications).getNotification(1001)
        assertNotNull(posted)
        // Both the text and the channel id are compared as literal strings.
        assertEquals("Your Speechify Premium free trial ends tomorrow.", shadowOf(posted).contentText)
        assertEquals("PaymentReminder", posted.channelId)
    }

    @Test
    fun discountOfferReminderOpensTheUpsellOnceForASignedInUser() {
        // The first run, while signed out, must succeed without posting 1104.
        assertEquals(ListenableWorker.Result.success(), run(app.createWorker(DiscountOfferReminderWorker::class.java)))
        assertNull("signed out: no offer", shadowOf(notifications).getNotification(1104))

        signIn()
        assertEquals(ListenableWorker.Result.success(), run(app.createWorker(DiscountOfferReminderWorker::class.java)))
        val posted = shadowOf(notifications).getNotification(1104)
        assertNotNull(posted)
        assertEquals(app.getString(R.string.notification_title_discount_offer), shadowOf(posted).contentTitle)
        val intent = contentIntentOf(posted)
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        // The default of 0 separates an absent extra from the expected value 1.
        assertEquals(1, intent.getIntExtra("EXTRA_SHOW_UP_SELL_DIALOG", 0))
        // The flag is stored once the offer has been posted.
        assertTrue(component.preferences.get().isDiscountedOfferNotificationShown)
    }

    /** The discount reminder's tap goes through the launcher to Home's discount sheet, not the plain trial sheet. */
    @Test
    fun discountReminderTapOpensTheDiscountSheet() {
        signIn()
        // commit writes synchronously, so the value is in place before the splash screen reads it.
        component.preferences.get().preferences.edit().putBoolean("ONBOARDING_COMPLETED", true).commit()
        run(app.createWorker(DiscountOfferReminderWorker::class.java))
        val tap = contentIntentOf(shadowOf(notifications).getNotification(1104))
        // Launches the splash screen with the tap's intent and idles the looper. Then it takes the
        // intent it started, which is used below to build HomeActivity. use closes the controller
        // afterwards.
        val home = org.robolectric.Robolectric.buildActivity(SplashScreenActivity::class.java, tap).setup().use {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            shadowOf(app).nextStartedActivity
        }
        com.belmerix.speechify2.screens.home.HomeTestSupport.noPlayerService()
        org.robolectric.Robolectric.buildActivity(HomeActivity::class.java, home).setup().use { controller ->
            val fragments = controller.get().supportFragmentManager
            // Idles the main looper for up to 5 s until the fragment under DIALOG_TAG is a
            // DiscountUpsellSheet.
            testsupport.waitUntil("the discount sheet", 5000) { fragments.findFragmentByTag(HomeActivity.DIALOG_TAG) is DiscountUpsellSheet }
            assertNull(fragments.findFragmentByTag(HomeActivity.UPSELL_TAG))
        }
        // the launcher queued the drip upload: its WorkManager finishes before this app goes
        testsupport.forgetWorkManager()
    }

    @Test
    fun finishingOnboardingEnqueuesTheAddDocumentReminder() {
        // get() blocks until WorkManager answers the query for the unique work name.
        fun queued() = WorkManager.getInstance(app)
            .getWorkInfosForUniqueWork(AddDocumentReminderWorker.UNIQUE_WORK_NAME).get()
        assertTrue(queued().isEmpty())
        signIn()
        // Step 6 stands for the wizard's last step, so the single advance() below finishes
        // onboarding.
        component.preferences.get().preferences.edit().putInt("ONBOARDING_STEP", 6).commit()
        // the wizard's view model at its last step, from the factory OnboardingActivity uses
        val host = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        val viewModel = androidx.lifecycle.ViewModelProvider(host, component.onboardingViewModelFactory(host))[
            com.belmerix.speechify2.screens.onboarding.OnboardingViewModel::class.java]
        viewModel.advance()
        // Runs main-looper tasks, including those delayed up to 600 ms, so work posted with a
        // delay after advance() also takes place.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(component.preferences.get().preferences.getBoolean("ONBOARDING_COMPLETED", false))
        val infos = queued()
        // There must be exactly one entry, and it must be queued but not yet run.
        assertEquals(1, infos.size)
        assertEquals(androidx.work.WorkInfo.State.ENQUEUED, infos[0].state)
    }

    @Test
    fun theAppsWorkManagerConfigurationBuildsTheImportWorkerToo() {
        // ProcessPageWorker comes from the di2 ProcessPageWorkerFactory through MainApplication's factory
        assertTrue(app.createWorker(ProcessPageWorker::class.java) is ProcessPageWorker)
        // createWorker's !! throws if no factory builds the class, so each check also proves that
        // a factory exists for it.
        assertTrue(app.createWorker(UpdatePageWorker::class.java) is UpdatePageWorker)
    }
}
