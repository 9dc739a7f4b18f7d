/*
 * Covers the paste-text screen end to end. Text arriving as EXTRA_TEXT fills the editor, and Done
 * stores a pending record and returns its id. The worker built by ProcessPageWorkerFactory then
 * saves a record, clears the pending row and publishes the uid on the UI messenger's ready flow.
 * Other cases check blank text, the Close button, and the worker's answers for absent input and
 * vanished rows. Suspending work runs through offMain, which keeps the main looper turning. params
 * builds WorkerParameters by hand, so doWork can be called without a WorkManager.
 */
package com.belmerix.speechify2.screens.text

import android.app.Activity
import android.content.Intent
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.di2.AppComponent
import app.di2.ProcessPageWorkerFactory
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.models.Record
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Pasted text becomes a pending TXT record, which ProcessPageWorker (built through its
 * factory from the app's component) turns into a record; empty text is refused.
 */
@RunWith(RobolectricTestRunner::class)
class PasteTextTest {

    /**
     * A getter, so each access reads the application of the current Robolectric run.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val component get() = app.generatedComponent() as AppComponent

    /**
     * Fixes the shared wait helper's timeout at 8000 ms for this class.
     */
    private fun waitUntil(message: String, condition: () -> Boolean) = testsupport.waitUntil(message, 8000, condition)

    @Test
    fun pastedTextBecomesPendingRecordThenRecord() {
        // Starts an anonymous sign-in before the flow; the returned task is not awaited here.
        FirebaseAuth.getInstance().signInAnonymously()
        val intent = Intent(app, PasteTextActivity::class.java).putExtra(Intent.EXTRA_TEXT, "Milk\nBread and butter")
        val controller = Robolectric.buildActivity(PasteTextActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("Milk\nBread and butter", activity.binding.pasteText.text.toString())
        activity.binding.pasteTitle.setText("Groceries")
        activity.binding.doneButton.performClick()
        // Done saves asynchronously, so the test polls until the activity finishes instead of
        // checking right after the click.
        waitUntil("the activity closes with the pending record") { activity.isFinishing }

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The default of 0 makes a missing extra fail the uid > 0 check below.
        val uid = result.resultIntent.getLongExtra("recordId", 0L)
        assertTrue(uid > 0)

        val db = component.localDatabase.get()
        val pending = runBlocking { db.getPendingRecordItemsDao().getById(uid) }!!
        assertEquals(Record.Type.TXT, pending.pendingRecord.recordType)
        assertEquals("Milk\nBread and butter", pending.textRecord!!.text)
        assertEquals("Groceries", pending.textRecord!!.title)

        // the page worker, as WorkManager creates it through the app's factory
        val worker = ProcessPageWorkerFactory(component).create(app, params(workDataOf("DATA_UID" to uid)))
        // Run through offMain so main-looper callbacks can fire while doWork is suspended;
        // blocking the test thread would stop the looper from turning.
        val outcome = offMain { worker.doWork() }
        assertTrue(outcome is ListenableWorker.Result.Success)
        // The worker reports the new record's id as a String and echoes the pending uid as a Long.
        val recordId = outcome.outputData.getString("KEY_RECORD_ID")
        assertNotNull(recordId)
        assertEquals(uid, outcome.outputData.getLong("KEY_UID", 0))
        val record = offMain { component.repository.get().getRecord(recordId!!) }!!
        assertEquals("Groceries", record.title)
        assertEquals(Record.Type.TXT, record.recordType)
        // count() can return null, which is read here as zero.
        assertEquals(0, offMain { db.getPendingRecordItemsDao().count() ?: 0 }) // the pending row is gone
        assertEquals(uid, component.uiMessenger.get().readyFlow.value) // Home's "ready to listen"
        // Both component bindings are expected to hand out one shared instance.
        assertTrue(component.audioHelper.get() === component.uiMessenger.get())
    }

    @Test
    fun emptyTextIsRefusedAndCloseReturnsNothing() {
        val activity = Robolectric.buildActivity(PasteTextActivity::class.java).setup().get()
        // Whitespace-only text counts as empty.
        activity.binding.pasteText.setText("   \n ")
        activity.binding.doneButton.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        assertEquals(com.belmerix.speechify2.R.string.paste_text_empty_error, activity.viewModel.errorEvent.value)
        // The refusal writes nothing to the pending table.
        assertEquals(0, offMain { component.localDatabase.get().getPendingRecordItemsDao().count() ?: 0 })

        activity.binding.closeButton.performClick()
        assertTrue(activity.isFinishing)
        // Close finishes synchronously, with no looper idle, and the result code read is
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun pageWorkerRejectsMissingAndGoneRecords() {
        val factory = ProcessPageWorkerFactory(component)
        // no DATA_UID: nothing to process
        assertEquals(ListenableWorker.Result.failure(), offMain { factory.create(app, params(Data.EMPTY)).doWork() })
        // a pending record that is gone (cancelled meanwhile): nothing left to do
        val gone = offMain { factory.create(app, params(workDataOf("DATA_UID" to 4242L))).doWork() }
        // An id with no pending row gives success, not failure.
        assertEquals(ListenableWorker.Result.success(), gone)
        assertEquals(com.belmerix.speechify2.R.string.error_process_pdf_large_size,
            com.belmerix.speechify2.workers.ProcessPageWorker.errorToStringRes("ERROR_FILE_TOO_BIG"))
        // A null error code maps to the generic document-processing message.
        assertEquals(com.belmerix.speechify2.R.string.error_document_process,
            com.belmerix.speechify2.workers.ProcessPageWorker.errorToStringRes(null))
    }

    /** Runs [block] on a worker thread while the main looper (where Task listeners run) keeps turning. */
    private fun <T> offMain(block: suspend () -> T): T {
        // GlobalScope on Dispatchers.IO moves block off the test thread; the opt-in silences the
        // delicate-API warning.
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val job = GlobalScope.async(Dispatchers.IO) { block() }
        // Polls for completion every 5 ms while idling the main looper, so work that posts to main
        // and waits on it can proceed.
        while (!job.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(5)
        }
        // The job has already completed, so runBlocking returns at once and rethrows any exception
        // from block.
        return runBlocking { job.await() }
    }

    /**
     * Builds parameters with a fresh single-thread executor per call, a worker factory that
     * creates nothing, and progress and foreground updaters that return already-completed futures.
     */
    private fun params(input: Data): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), object : WorkerFactory() {
                // Workers here come from ProcessPageWorkerFactory, so this factory only fills the
                // required parameter.
                override fun createWorker(c: android.content.Context, n: String, p: WorkerParameters): ListenableWorker? = null
            },
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            ForegroundUpdater { _, _, _: ForegroundInfo -> SettableFuture.create<Void>().apply { set(null) } },
        )
    }
}
