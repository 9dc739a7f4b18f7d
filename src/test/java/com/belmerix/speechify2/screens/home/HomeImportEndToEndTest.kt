/*
 * End-to-end tests of document imports. A picked PDF, a pending import left in Room, a picked file
 * that is not a PDF, and a finished scan each go through the real page worker. The Before hook
 * gives each test a fresh WorkManager built from the app's own configuration and registers
 * PickedDocuments behind the picked URIs; the After hook signs out, clears the camera frame and
 * drops WorkManager again. The tests then poll Firestore's "items" collection for the user's
 * record, Room for the processed page text, and Home's adapter and snackbar for the outcome, with
 * 20-second limits on the slow steps.
 */
package com.belmerix.speechify2.screens.home

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import testsupport.forgetWorkManager
import app.longtext.ListRow
import app.di2.AppComponent
import app.localdb.PendingRecord
import app.localdb.PendingRecordFile
import com.belmerix.speechify2.MainApplication
import com.belmerix.speechify2.R
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.screens.home.HomeTestSupport.homeIntent
import com.belmerix.speechify2.screens.home.HomeTestSupport.signInEmailUser
import com.belmerix.speechify2.screens.home.HomeTestSupport.waitUntil
import com.belmerix.speechify2.workers.ProcessPageWorker
import com.belmerix.speechify2.screens.scan.ScanFlowActivity
import com.belmerix.speechify2.screens.scan.ScanTestSupport
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import app.camera.ui.CameraClickListener
import app.camera.device.DeviceCamera
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.font.PDType0Font
import kotlinx.coroutines.flow.first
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Imports end to end: a picked PDF or a finished scan becomes a pending record, WorkManager runs
 * the real ProcessPageWorker (built by the app's worker factory), and the record it writes replaces
 * the pending row in Home's list, with "ready to listen".
 */
@RunWith(RobolectricTestRunner::class)
class HomeImportEndToEndTest {

    /**
     * The cast to MainApplication gives the tests workManagerConfiguration and generatedComponent.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    /** What the system picker hands out: a `content://` document of another app (here, files of the cache folder). */
    class PickedDocuments : ContentProvider() {
        private fun file(uri: Uri) = File(context!!.cacheDir, uri.lastPathSegment!!)
        override fun onCreate() = true
        /**
         * Answers every query with one row holding the file's display name and its length in
         * bytes, and ignores the projection, selection and sort arguments.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                addRow(arrayOf<Any>(file(uri).name, file(uri).length()))
            }
        /**
         * Every URI is reported as a PDF, including the plain text file used by the not-a-PDF
         * test, so that test's rejection cannot rest on the MIME type.
         */
        override fun getType(uri: Uri): String = "application/pdf"
        /**
         * The file is opened read-only; the descriptor belongs to the caller, which closes it.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * Writes are refused: insert returns null, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * The file name becomes the last path segment, which is exactly what file() maps back to the
     * cache file.
     */
    private fun picked(file: File): Uri = Uri.parse("content://picked.documents/${file.name}")

    @Before
    fun appWorkManager() {
        // WorkManager.initialize throws if an instance already exists, so any instance left from
        // an earlier test is dropped first.
        forgetWorkManager()
        // WorkManager runs work right away only in the app's main process, which it tells by name
        // (Robolectric names no process; a device names it after the package)
        app.applicationInfo.processName = app.packageName
        org.robolectric.shadows.ShadowApplication.setProcessName(app.packageName)
        // Initialising with the app's configuration means workers are built by the app's own
        // worker factory, which creates ProcessPageWorker.
        WorkManager.initialize(app, app.workManagerConfiguration)
        // Registers the provider under the "picked.documents" authority that picked() uses.
        Robolectric.setupContentProvider(PickedDocuments::class.java, "picked.documents")
    }

    @After
    fun signOut() {
        FirebaseAuth.getInstance().signOut()
        // DeviceCamera.frame is static and is set by the scan test; clearing it keeps that image
        // from reaching the next test.
        DeviceCamera.frame = null
        forgetWorkManager()
    }

    /**
     * Writes a one-page PDF to the cache folder, with the given line in 12-point text at (72,
     * 700), and returns the file.
     */
    private fun pdf(name: String, line: String): File = File(app.cacheDir, name).also { f ->
        PDDocument().use { pdf ->
            // an embedded font: the standard 14 fonts' metrics are pdfbox-android assets
            val font = PDType0Font.load(pdf, File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
            val page = PDPage()
            pdf.addPage(page)
            PDPageContentStream(pdf, page).use {
                it.beginText(); it.setFont(font, 12f); it.newLineAtOffset(72f, 700f)
                it.showText(line); it.endText()
            }
            pdf.save(f)
        }
    }

    @Test
    fun pickedFileBecomesARecordThroughThePageWorker() {
        val uid = signInEmailUser()
        val file = pdf("minutes.pdf", "Minutes of the garden club")
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            activity.openFilePicker()
            val request = shadowOf(activity).nextStartedActivityForResult
            // The result carries the picked content URI as its data, just as the picker would
            // return it.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked(file)))

            val items = FirebaseFirestore.getInstance().collection("items").whereEqualTo("owner", uid)
            // get() on the query is called again on each poll until the worker's record appears.
            waitUntil("record written", 20_000) { items.get().result.documents.isNotEmpty() }
            // single() demands exactly one record for this owner.
            val record = items.get().result.documents.single().toObject(Record::class.java)!!
            assertEquals(Record.Type.FILE, record.recordType)
            // The title is the file name without its extension: "minutes.pdf" becomes "minutes".
            assertEquals("minutes", record.title)
            // The description holds the extracted text; passing it as the message prints it if the
            // check fails.
            assertTrue(record.description!!, record.description!!.contains("Minutes of the garden club"))

            // the pending row gives way to the record, listed before the demo articles
            waitUntil("record listed", 20_000) {
                val rows = activity.libraryAdapter.items
                rows.none { it is ListRow.ItemRow } &&
                    (rows.firstOrNull() as? ListRow.LibraryItemRow)?.libraryItem?.id == record.id
            }
            // first() takes the current list once from the Room flow for this record's pages.
            val pages = runBlocking { activity.component.localDatabase.get().getProcessedPageDao().observeByRecordUid(record.id).first() }
            assertTrue(pages.single().parsedText!!.contains("Minutes of the garden club"))
            val text = { activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
            waitUntil("ready to listen", 20_000) { text() == activity.getString(R.string.document_ready_to_listen) }
            // Every work entry under the worker's unique name must have reached SUCCEEDED.
            assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork(ProcessPageWorker.UNIQUE_WORK_NAME).get()
                .all { it.state == WorkInfo.State.SUCCEEDED })
        }
    }

    @Test
    fun pendingImportLeftInRoomBecomesARecordWhenHomeOpens() {
        val uid = signInEmailUser()
        val file = pdf("notes.pdf", "Notes left for later")
        // the app was closed before the import was queued: Room holds it, WorkManager has nothing
        val db = (app.generatedComponent() as AppComponent).localDatabase.get()
        runBlocking {
            val id = db.getPendingRecordItemsDao().insert(PendingRecord(Record.Type.FILE, java.util.Date()))
            db.getPendingRecordFileDao().insert(PendingRecordFile(Uri.fromFile(file).toString(), id))
        }
        // The test never queues work here: opening Home alone must find the Room entry and turn it
        // into a record.
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use {
            val items = FirebaseFirestore.getInstance().collection("items").whereEqualTo("owner", uid)
            waitUntil("record written", 20_000) { items.get().result.documents.isNotEmpty() }
            val record = items.get().result.documents.single().toObject(Record::class.java)!!
            assertTrue(record.description!!, record.description!!.contains("Notes left for later"))
        }
    }

    @Test
    fun aPickedFileThatIsNotAPdfLeavesNoPendingRowAndSaysSo() {
        signInEmailUser()
        // Plain text saved under a .pdf name, which the provider serves as application/pdf.
        val file = File(app.cacheDir, "notes.pdf").apply { writeText("These are notes, not a PDF.") }
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            activity.openFilePicker()
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(picked(file)))

            val text = { activity.binding.root.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() }
            // The failure must show up as the error_document_process snackbar, with no pending row
            // left in Room or in the adapter.
            waitUntil("the error", 20_000) { text() == activity.getString(R.string.error_document_process) }
            val pending = activity.component.localDatabase.get().getPendingRecordItemsDao()
            assertEquals(0, runBlocking { pending.getAll() }.size)
            waitUntil("no pending row") { activity.libraryAdapter.items.none { it is ListRow.ItemRow } }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the page's words are drawn and cut out with real pixels
    fun finishedScanBecomesARecordThroughThePageWorker() {
        val uid = signInEmailUser()
        // the camera photographs a page of printed words; the annotateImage stand-in reads them with tesseract
        DeviceCamera.frame = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            Canvas(this).drawText("Words on the scanned page", 40f, 300f, Paint().apply { textSize = 36f; isAntiAlias = true })
        }
        testsupport.forgetStaticViewModelFactory()
        ScanTestSupport.grantCamera()
        // With the camera permission granted and the tutorial marked as seen, the scan flow opens
        // on the camera screen, which the cast below requires.
        ScanTestSupport.tutorialSeen(true)
        Robolectric.buildActivity(HomeActivity::class.java, homeIntent()).setup().use { controller ->
            val activity = controller.get()
            activity.openScanFlow()
            val request = shadowOf(activity).nextStartedActivityForResult
            // The scan activity is built by the test from the intent Home recorded, since
            // Robolectric only records the request and does not start it.
            Robolectric.buildActivity(ScanFlowActivity::class.java, request.intent).setup().use { scanController ->
                val scan = scanController.get()
                val camera = ScanTestSupport.currentScreen(scan) as CameraFragment
                camera.binding!!.takePictureButton.performClick()
                // The photo is taken asynchronously, so the test waits until the view model holds
                // one page.
                waitUntil("photo taken") { scan.scanViewModel.pages.size == 1 }
                // the done event, as the camera's listener 4 posts it
                CameraClickListener(camera, 4).onClick(camera.binding!!.doneButton)
                waitUntil("scan saved", 20_000) { scan.isFinishing }
                // The scan activity finishes once its pages are saved; its result code and intent
                // are then handed back to Home as the activity result.
                shadowOf(activity).receiveResult(request.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
            }

            val items = FirebaseFirestore.getInstance().collection("items").whereEqualTo("owner", uid)
            waitUntil("record written", 20_000) { items.get().result.documents.isNotEmpty() }
            val record = items.get().result.documents.single().toObject(Record::class.java)!!
            assertEquals(Record.Type.SCAN, record.recordType)
            // The record's description must equal the recognised text exactly, while the page text
            // below is compared after trimming.
            assertEquals("Words on the scanned page", record.description)
            // The cover image must be uploaded under the coverImages storage path.
            assertTrue(record.coverImagePath!!.startsWith("https://storage.local/coverImages/"))
            val pages = runBlocking { activity.component.localDatabase.get().getProcessedPageDao().observeByRecordUid(record.id).first() }
            assertEquals("Words on the scanned page", pages.single().parsedText!!.trim())
            waitUntil("record listed", 20_000) {
                val rows = activity.libraryAdapter.items
                rows.none { it is ListRow.ItemRow } &&
                    (rows.firstOrNull() as? ListRow.LibraryItemRow)?.libraryItem?.id == record.id
            }
        }
    }
}
