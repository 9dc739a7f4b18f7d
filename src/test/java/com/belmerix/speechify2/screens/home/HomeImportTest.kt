/*
 * Robolectric tests drive HomeActivity's import paths and check what those paths leave behind:
 * pending rows in the local database, unique work under ProcessPageWorker.UNIQUE_WORK_NAME tagged
 * with record ids, the notification under HomeActivity.NOTIFICATION_ID, and snackbars. Before each
 * test, freshWorkManager installs a WorkManager whose workers suspend until cancelled, so queued
 * imports stay unfinished long enough to be counted and cancelled. Picker and scan results are fed
 * back with receiveResult on the activity's shadow. Database writes and scheduling happen
 * asynchronously, so their effects are polled with waitUntil before any assertion. The ready and
 * error tests push values into the component's UI messenger themselves, as a worker would.
 */
package com.belmerix.speechify2.screens.home

import android.app.Activity
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import testsupport.forgetWorkManager
import com.belmerix.speechify2.workers.ProcessPageWorker
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import kotlinx.coroutines.awaitCancellation
import app.billing.show

/**
 * Home's part of importing: a picked file becomes a pending record queued for ProcessPageWorker, the
 * "updating library" notification shows while imports are queued and its Cancel drops the queue; the
 * worker's "ready" signal shows "ready to listen".
 */
@RunWith(RobolectricTestRunner::class)
class HomeImportTest {

    /** Stands for a long page processing: the queued import stays running until cancelled. */
    private val slowWorkers = object : WorkerFactory() {
        // The factory ignores workerClassName, so every worker WorkManager asks for here,
        // ProcessPageWorker included, becomes the suspending worker below and no page is really
        // processed.
        override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker =
            object : CoroutineWorker(appContext, workerParameters) {
                // awaitCancellation never returns normally, so each queued import stays unfinished
                // until it is cancelled; the Cancel path in the first test is what ends it in
                // CANCELLED.
                override suspend fun doWork(): Result = awaitCancellation()
            }
    }

    @Before
    fun freshWorkManager() {
        // WorkManager.initialize throws if WorkManager is already set up in this process, so the
        // reset has to come before it.
        forgetWorkManager()
        // The factory is set through initialize, so Home's own WorkManager.getInstance calls get
        // this configuration instead of a default one.
        WorkManager.initialize(RuntimeEnvironment.getApplication(), Configuration.Builder().setWorkerFactory(slowWorkers).build())
    }

    @After
    fun signOut() {
        // Signing out here lets the next test begin again with signInEmailUser and no leftover
        // user.
        FirebaseAuth.getInstance().signOut()
        // The reset after the test keeps its suspended workers from carrying over into the next
        // test.
        forgetWorkManager()
    }

    @Test
    fun pickedFileIsQueuedWithTheUpdatingNotificationAndCancelDropsIt() {
        signInEmailUser()
        val app = RuntimeEnvironment.getApplication()
        // Two files with different text are written to the cache dir; Uri.fromFile of each serves
        // as the picker's answer.
        val file = File(app.cacheDir, "picked.pdf").apply { writeText("Some words to listen to.") }
        val second = File(app.cacheDir, "second.pdf").apply { writeText("More words to listen to.") }
        // use closes the controller when the block ends, which tears the activity down even when
        // an assertion fails.
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // openFilePicker starts an activity for result; nextStartedActivityForResult reads
            // back that request, so receiveResult can answer it with the matching request code.
            activity.openFilePicker()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
            // the types UriDocumentParser reads
            assertEquals(listOf("application/pdf", "application/epub+zip"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
            // The answer has the shape a document picker gives: RESULT_OK with the picked Uri as
            // data.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

            val dao = activity.component.localDatabase.get().getPendingRecordItemsDao()
            // the pending row and its file row are written one after the other
            waitUntil("pending record") { runBlocking { dao.getAll() }.singleOrNull()?.fileRecord != null }
            // single() fails on zero rows or several, so exactly one pending import must exist, of
            // type FILE, whose file row stores the Uri as a string.
            val pending = runBlocking { dao.getAll() }.single()
            assertEquals(Record.Type.FILE, pending.pendingRecord.recordType)
            assertEquals(Uri.fromFile(file).toString(), pending.fileRecord!!.path)
            // The list shows the pending row on top of HomeTestSupport.SEED_ROWS.
            waitUntil("pending row") { activity.libraryAdapter.itemCount == 1 + HomeTestSupport.SEED_ROWS }

            val work = WorkManager.getInstance(app)
            // Work is matched by the pending record's uid among its tags and by a state that is
            // not finished.
            waitUntil("queued work") {
                work.getWorkInfosForUniqueWork(ProcessPageWorker.UNIQUE_WORK_NAME).get()
                    .any { !it.state.isFinished && it.tags.contains(pending.pendingRecord.uid.toString()) }
            }
            // one queued import has the worker's own notification; Home posts it from two on
            activity.openFilePicker()
            // A second pick makes two queued imports, the count from which Home posts its own
            // notification.
            val next = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(second)))
            val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
            // Polled, because the notification appears only after the second import has been
            // queued.
            waitUntil("notification") { manager.getNotification(HomeActivity.NOTIFICATION_ID) != null }
            val notification = manager.getNotification(HomeActivity.NOTIFICATION_ID)
            assertEquals(activity.getString(R.string.updating_library),
                notification.extras.getString(android.app.Notification.EXTRA_TITLE))
            // With two queued imports the text is more_items_to_process formatted with 1, not 2.
            assertEquals(activity.getString(R.string.more_items_to_process, 1),
                notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString())
            // single() also fails unless the notification carries exactly one action.
            val cancel = notification.actions.single()
            assertEquals(activity.getString(R.string.cancel), cancel.title.toString())

            // Cancel reopens Home, which asks, then drops the queue
            controller.newIntent(shadowOf(cancel.actionIntent).savedIntent)
            // Idling the main looper lets Home act on the new intent and show its confirmation
            // dialog.
            ShadowLooper.idleMainLooper()
            // The positive button confirms the drop; until then nothing is cancelled.
            activity.addDocumentDialog!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The pending rows are deleted asynchronously, so the empty table is polled.
            waitUntil("queue dropped") { runBlocking { dao.getAll() }.isEmpty() }
            // all is true for an empty list as well, so this accepts both cancelled work and work
            // already pruned.
            waitUntil("work cancelled") {
                work.getWorkInfosForUniqueWork(ProcessPageWorker.UNIQUE_WORK_NAME).get()
                    .all { it.state == WorkInfo.State.CANCELLED }
            }
            waitUntil("notification gone") { manager.getNotification(HomeActivity.NOTIFICATION_ID) == null }
            // With the queue gone, the list holds only the seed rows.
            assertEquals(HomeTestSupport.SEED_ROWS, activity.libraryAdapter.itemCount)
        }
    }

    @Test
    fun finishedScanIsQueuedForThePageWorker() {
        signInEmailUser()
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The scan flow is checked by class name as a string, so the test does not need that
            // class.
            activity.openScanFlow()
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.belmerix.speechify2.screens.scan.ScanFlowActivity", request.intent.component!!.className)
            // a result without the id schedules nothing
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
            activity.openScanFlow()
            val again = shadowOf(activity).nextStartedActivityForResult
            // recordId 5 is expected back as the work tag "5".
            shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, Intent().putExtra("recordId", 5L))
            val work = WorkManager.getInstance(app)
            waitUntil("queued scan") {
                work.getWorkInfosForUniqueWork(ProcessPageWorker.UNIQUE_WORK_NAME).get()
                    .any { it.tags.contains("5") }
            }
            // No work is tagged "0", so the id-less result was not scheduled under a zero id.
            assertTrue(work.getWorkInfosForUniqueWork(ProcessPageWorker.UNIQUE_WORK_NAME).get()
                .none { it.tags.contains("0") })
        }
    }

    @Test
    fun readySignalSaysReadyToListen() {
        signInEmailUser()
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // Setting readyFlow to a record id plays the worker's ready signal.
            activity.component.uiMessenger.get().readyFlow.value = 7L
            // The lookup yields null while no snackbar is attached to the activity's root view.
            val text = { activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
            waitUntil("snackbar") { text() != null }
            assertEquals(activity.getString(R.string.document_ready_to_listen), text())
            // Home sets readyFlow back to null once shown, so the same signal is not shown twice.
            assertNull(activity.component.uiMessenger.get().readyFlow.value)
            // The snackbar has an action view as well as its text.
            assertTrue(activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_action) != null)
        }
    }

    @Test
    fun eachImportErrorShowsOnce() {
        signInEmailUser()
        // The messenger comes from the application's component, not from an activity, so both
        // Homes below are driven through the same object.
        val messenger = ((RuntimeEnvironment.getApplication() as com.belmerix.speechify2.MainApplication).generatedComponent() as app.di2.AppComponent).uiMessenger.get()
        val error = R.string.error_document_process
        val text = { activity: HomeActivity ->
            activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
        }
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            // The error is sent only once Home's collector is counted, so the test does not depend
            // on the flow keeping values for late collectors.
            waitUntil("Home listening") { messenger.messages.subscriptionCount.value == 1 }
            // as ProcessPageWorker reports a failed import
            messenger.messages.show(error)
            waitUntil("the error") { text(activity) == activity.getString(error) }
        }
        // Closing the controller destroys this Home; waiting for zero collectors makes the next
        // count of 1 belong to the second Home alone.
        waitUntil("that Home gone") { messenger.messages.subscriptionCount.value == 0 }
        // a Home opened later doesn't show it; the same error, when it happens again, shows again
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            waitUntil("Home listening") { messenger.messages.subscriptionCount.value == 1 }
            // Idling, sleeping 200 ms and idling again gives a held-over message time to reach a
            // snackbar before asserting that none shows.
            ShadowLooper.idleMainLooper()
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            assertNull(text(activity))
            // Sending the same error again must show it again, so repeated messages are not
            // dropped as duplicates.
            messenger.messages.show(error)
            waitUntil("the error again") { text(activity) == activity.getString(error) }
        }
    }
}
