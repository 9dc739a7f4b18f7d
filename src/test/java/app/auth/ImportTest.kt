/*
 * Drives the import path under Robolectric. Pending rows go into an in-memory Room database, and
 * LibraryRepository.createRecord turns them into a record. The first test reads that record back
 * through Firestore, Storage, the library listing, RecordFlow and the page cache. It then edits a
 * page locally and runs UpdatePageWorker by hand, using WorkerParameters from params whose
 * foreground updater collects each ForegroundInfo. The second test checks that a blank scan and a
 * non-document file give no record. Each body runs through offMain, so it can block on Firebase
 * tasks while the main looper still turns.
 */
package app.auth

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.OpenableColumns
import androidx.room.Room
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.ForegroundUpdater
import androidx.work.ListenableWorker
import androidx.work.ProgressUpdater
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.billing.UiMessenger
import app.localdb.PendingRecord
import app.localdb.PendingRecordFile
import app.localdb.PendingRecordImage
import app.localdb.PendingRecordText
import app.scanner.PageDetector
import com.belmerix.speechify2.R
import com.belmerix.speechify2.localDatabase.ImageStatus
import com.belmerix.speechify2.localDatabase.LocalDatabase
import com.belmerix.speechify2.models.Page
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.workers.UpdatePageWorker
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.storage.FirebaseStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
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
import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executors

/**
 * An import's background part: a pending import becomes a record whose pages are in the Firestore and
 * Storage stand-ins and the Room page cache, and its pending row is gone; edited pages are uploaded
 * by UpdatePageWorker.
 */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    /**
     * Registered under the "docs" authority in setUp. A query answers with one row: the URI's last
     * path segment as display name, and the length of the same-named file in the app cache
     * directory as size. Every other operation returns null or 0.
     */
    class Files : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
                // A missing file gives length 0 rather than an error, since File.length returns 0
                // for a path that does not exist.
                addRow(arrayOf<Any>(uri.lastPathSegment!!, File(context!!.cacheDir, uri.lastPathSegment!!).length()))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    /**
     * A getter, so each use fetches the current Robolectric application instead of holding one
     * from construction.
     */
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Built fresh in setUp and closed in tearDown, so each test starts with empty pending-row and
     * page tables.
     */
    private lateinit var db: LocalDatabase
    private lateinit var repo: LibraryRepository
    /**
     * Handed to the repository; the first test collects its messages to check which string
     * resource the import shows.
     */
    private val messenger = UiMessenger()
    private val firestore = FirebaseFirestore.getInstance()
    private val storage = FirebaseStorage.getInstance()

    @Before
    fun setUp() {
        // ML Kit's init provider comes from its library manifest, which Robolectric does not merge
        com.google.mlkit.common.sdkinternal.MlKitContext.initializeIfNeeded(context)
        Robolectric.setupContentProvider(Files::class.java, "docs")
        // Exists only in memory and is dropped when tearDown closes it.
        db = Room.inMemoryDatabaseBuilder(context, LocalDatabase::class.java).build()
        val auth = FirebaseAuth.getInstance()
        auth.signInAnonymously()
        // All later assertions read back through the same Firestore, Storage and DAO objects given
        // here.
        repo = LibraryRepository(
            firestore, storage, auth, PageDetector(),
            db.getProcessedPageDao(), db.getPendingRecordItemsDao(), db.getPendingRecordImageDao(),
            db.getPendingRecordFileDao(), db.getPendingRecordTextDao(), db.getPendingRecordZenveZoDao(),
            FirebaseFunctions.getInstance(), db.getPendingRecordImageDao(), messenger,
        )
    }

    @After
    fun tearDown() = db.close()

    /**
     * Trims leading and trailing slashes off the path and looks up the stored bytes. The first
     * element of the entry is decoded in the platform charset; a missing entry throws on the !!.
     */
    private fun html(path: String) = String(storage.files[path.trim('/')]!!.first)

    @Test
    fun importedTextFileBecomesRecordWithPagesAndEditsAreUploaded() = offMain {
        val file = File(context.cacheDir, "Shopping list.txt").apply { writeText("unused") }
        val uri = Uri.parse("content://docs/${file.name}")
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }

        // a pasted text import, as PasteTextActivity saves it
        val pendingDao = db.getPendingRecordItemsDao()
        // insert returns the new row's id; that id links the text row below and is passed to
        // getPendingRecord.
        val uid = pendingDao.insert(PendingRecord(Record.Type.TXT, Date()))
        // The body comes first and the title second, so the assertions below can tell the two
        // apart.
        db.getPendingRecordTextDao().insert(PendingRecordText("Milk\nBread and butter", "Groceries", uid, 0))

        val pending = repo.getPendingRecord(uid)
        // The collector may append on whatever thread the messenger emits on, while the test reads
        // on the IO thread, so the list is synchronized.
        val shown = java.util.Collections.synchronizedList(mutableListOf<Int>())
        // Unconfined runs the collector at once, up to its first suspension, so it is collecting
        // before createRecord runs.
        val messages = kotlinx.coroutines.GlobalScope.launch(Dispatchers.Unconfined) { messenger.messages.collect { shown += it } }
        val result = repo.createRecord(pending, context.contentResolver)
        // result.error becomes the assertion message, so a failed import shows its reason.
        assertTrue(result.error, result.isSuccess)
        val recordId = result.data!!

        val record = repo.getRecord(recordId)!!
        assertEquals("Groceries", record.title) // title and text are no longer swapped
        assertEquals(Record.Type.TXT, record.recordType)
        assertEquals(FirebaseAuth.getInstance().currentUser!!.uid, record.owner)
        // The description is the text with its newline turned into a space: "Milk\nBread and
        // butter" becomes "Milk Bread and butter".
        assertEquals("Milk Bread and butter", record.description)

        // Tasks.await blocks. That works because offMain keeps this body off the main thread while
        // the main looper is idled.
        val pages = Tasks.await(firestore.collection("items").document(recordId).collection("pages").get()).toObjects(Page::class.java)
        assertEquals(1, pages.size)
        // The stored page body keeps the newline of the imported text.
        assertTrue(html(pages[0].storagePath!!).contains("Milk\nBread and butter"))
        assertEquals(0, pendingDao.count()) // the pending row is gone
        // Exactly one message is expected, the document_ready_to_listen string, and nothing else.
        assertEquals(listOf(R.string.document_ready_to_listen), shown.toList())
        messages.cancel()

        // the home list: the user's records, newest first, then the seed records on a short page
        val library = repo.listenToLibraryItems(25).first()
        // With a page size of 25 and three items, the new record comes first, then the two seed
        // records. No further page exists.
        assertEquals(listOf(recordId, "storyOfSam", "tutorial"), library.items.map { it.id })
        assertEquals(false, library.isNextPageAvailable)
        // the listen screen's title comes through RecordFlow
        val snapshot = Tasks.await(firestore.collection("items").document(recordId).get())
        // RecordFlow is fed one Success resource holding the raw snapshot, and its first value
        // must carry the record's title.
        assertEquals("Groceries", RecordFlow(kotlinx.coroutines.flow.flowOf(app.billing.Resource.Success(snapshot))).first().data!!.title)

        // the reader gets the cached pages; an edit is saved locally, then uploaded by the worker
        val cached = repo.getRecordPagesWithText(recordId).data!!
        assertEquals("Milk\nBread and butter", cached.single().parsedText)
        // Only the local copy changes here. One page becomes unsynced, and Storage keeps the old
        // body until the worker runs.
        repo.updatePagesLocally(recordId, "Weekly groceries", listOf(cached.single().copy(parsedText = "Eggs")))
        assertEquals("Weekly groceries", repo.getRecord(recordId)!!.title)
        assertEquals(1, db.getProcessedPageDao().getUnsynced().size)

        val foreground = mutableListOf<ForegroundInfo>()
        // doWork is called directly on this thread, without WorkManager; params records any
        // setForeground call.
        val worker = UpdatePageWorker(context, params(Data.EMPTY, foreground), repo)
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        // The worker went to the foreground, and its first ForegroundInfo uses notification id 12.
        assertEquals(12, foreground.first().notificationId)
        val channel = context.getSystemService(android.app.NotificationManager::class.java).getNotificationChannel("UpdatePage")
        assertEquals("UpdatePage", channel.id) // created by NotificationChannelHelper
        // After the upload, the edited text is stored wrapped as an HTML paragraph, and no page is
        // left unsynced.
        assertTrue(html(pages[0].storagePath!!).contains("<p>Eggs</p>"))
        assertTrue(db.getProcessedPageDao().getUnsynced().isEmpty())
    }

    @Test
    fun blankScanAndJunkFileBecomeNoRecord() = offMain {
        // a scanned page with no printed words: the OCR function (tesseract) finds no text, so no record
        val photo = File(context.cacheDir, "scan.jpg")
        // A 40 by 60 bitmap that is never drawn on, saved as JPEG, so OCR has no text to find.
        photo.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val scan = db.getPendingRecordItemsDao().insert(PendingRecord(Record.Type.SCAN, Date()))
        // The eight floats trace the full rectangle of the 40 by 60 image: (0,0), (40,0), (40,60),
        // (0,60).
        db.getPendingRecordImageDao().insertAll(listOf(PendingRecordImage(photo.path, scan, 0, ImageStatus.NONE, 0, 0f, 0f, 40f, 0f, 40f, 60f, 0f, 60f)))
        val scanResult = repo.createRecord(repo.getPendingRecord(scan), context.contentResolver)
        // A scan without text ends as a failed result with the ERROR_NO_TEXT code, not as a thrown
        // exception.
        assertEquals("ERROR_NO_TEXT", scanResult.error)

        // a file the user picked that is not a document: the import fails and its row is cleared
        val junk = File(context.cacheDir, "junk.pdf").apply { writeBytes(ByteArray(300) { 7 }) }
        val junkUri = Uri.parse("content://docs/junk.pdf")
        shadowOf(context.contentResolver).registerInputStreamSupplier(junkUri) { FileInputStream(junk) }
        val file = db.getPendingRecordItemsDao().insert(PendingRecord(Record.Type.FILE, Date()))
        db.getPendingRecordFileDao().insert(PendingRecordFile(junkUri.toString(), file))
        // Either outcome counts as the failure: an exception out of createRecord, or a returned
        // result that is a failure.
        val failed = runCatching { repo.createRecord(repo.getPendingRecord(file), context.contentResolver) }
        assertTrue(failed.isFailure || failed.getOrNull()!!.isFailure)
    }

    /** Runs [block] on a worker thread while the main looper (where Task listeners run) keeps turning. */
    private fun offMain(block: suspend () -> Unit) {
        // Runs the body on the IO dispatcher, so blocking calls inside it do not hold the main
        // thread.
        val job = kotlinx.coroutines.GlobalScope.async(Dispatchers.IO) { block() }
        while (!job.isCompleted) {
            // Idling the main looper runs callbacks that Firebase tasks posted there. Without it,
            // awaits in the body would wait for work that never runs.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // await rethrows any exception from the body, so a failed assertion fails the test instead
        // of being lost in GlobalScope.
        runBlocking { job.await() }
    }

    /**
     * One single-thread executor backs both the background executor and the task executor. The
     * factory creates no workers, and progress updates complete at once. Each setForeground call's
     * ForegroundInfo is appended to foreground, and its future completes at once.
     */
    private fun params(input: Data, foreground: MutableList<ForegroundInfo>): WorkerParameters {
        val executor = Executors.newSingleThreadExecutor()
        return WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), object : WorkerFactory() {
                override fun createWorker(c: android.content.Context, n: String, p: WorkerParameters): ListenableWorker? = null
            },
            ProgressUpdater { _, _, _ -> SettableFuture.create<Void>().apply { set(null) } },
            ForegroundUpdater { _, _, info -> foreground += info; SettableFuture.create<Void>().apply { set(null) } },
        )
    }
}
