/*
 * Turns pending local imports into library records stored in Firestore and Firebase Storage, and
 * loads those records' pages back into the local page table. Import runs from processPage (scans)
 * or another pending row, through pendingRecordToText, which picks a parser by record type, into
 * createRecord. createRecord writes each page as HTML under items/<id>/pages, writes a page
 * document and a local ProcessedPage row, then writes the record document. Reading prefers local
 * rows, then lists the page documents from the server, and downloadPages turns stored HTML or
 * scanned images into text and caches it. Text edits are saved locally by updatePagesLocally and
 * uploaded later by updatePagesRemotely, which depends on markSynced shrinking the unsynced set.
 */
package app.auth

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.text.Html
import android.util.Log
import app.callbacks.awaitResult
import com.amplitude.api.Amplitude
import app.camera.AnalyticsLogger
import app.billing.Resource
import app.billing.UiMessenger
import app.billing.show
import app.localdb.PendingRecord
import app.localdb.PendingRecordDao
import app.localdb.PendingRecordFileDao
import app.localdb.PendingRecordImage
import app.localdb.PendingRecordImageDao
import app.localdb.PendingRecordTextDao
import app.localdb.PendingRecordZenveZoDao
import app.localdb.PendingRecordWithAttachments
import app.localdb.ProcessedPage
import app.localdb.ProcessedPageDao
import app.parser.DocumentParser
import app.parser.ParsedDocument
import app.parser.ScanParser
import app.parser.TextParser
import app.parser.UriDocumentParser
import app.scanner.PageDetector
import app.storage.SeedRecords
import com.belmerix.speechify2.R
import com.belmerix.speechify2.localDatabase.ImageStatus
import com.belmerix.speechify2.models.LibraryItem
import com.belmerix.speechify2.models.Page
import com.belmerix.speechify2.models.Record
import com.belmerix.speechify2.models.toProcessedPage
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.Source
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.StorageMetadata
import com.belmerix.speechify2.models.PagedList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.tasks.await
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.util.Date
import java.util.concurrent.ExecutionException

/**
 * The repository holds no mutable state of its own; everything lives in Firestore, Storage and the
 * DAOs. pendingRecordImageDao and imageRecordDao share one type: processPage inserts through
 * imageRecordDao, while deletePendingRecords clears through pendingRecordImageDao.
 */
class LibraryRepository constructor(
    val firestore: FirebaseFirestore,
    private val storage: FirebaseStorage,
    private val auth: FirebaseAuth,
    private val pageDetector: PageDetector,
    val processedPageDao: ProcessedPageDao,
    val pendingRecordDao: PendingRecordDao,
    private val pendingRecordImageDao: PendingRecordImageDao,
    private val pendingRecordFileDao: PendingRecordFileDao,
    private val pendingRecordTextDao: PendingRecordTextDao,
    private val pendingRecordZenveZoDao: PendingRecordZenveZoDao,
    private val firebaseFunctions: FirebaseFunctions,
    private val imageRecordDao: PendingRecordImageDao,
    private val uiMessenger: UiMessenger,
) {
    /**
     * The story and tutorial seed ids are answered from SeedRecords without a network call. Any
     * other id reads items/<id>, and a document that does not exist maps to null.
     */
    suspend fun getRecord(recordId: String): Record? {
        return when (recordId) {
            SeedRecords.storyRecord.id -> SeedRecords.storyRecord
            SeedRecords.tutorialRecord.id -> SeedRecords.tutorialRecord
            else -> firestore.collection("items").document(recordId).get()
                .await()
                ?.toObject(Record::class.java)
        }
    }

    suspend fun addEmptyPage(
        recordId: String,
    ) {
        // document() with no argument makes a new random id locally, and the HTML file reuses that
        // id, so the page document and its file share one name.
        val pageRef = firestore.collection("items").document(recordId).collection("pages").document()
        val refStorage = storage.reference.child("items").child(recordId).child("pages").child("${pageRef.id}.html")
        // Positional arguments: an empty string as imagePath and 0 as index, matching the named
        // order used in createRecord.
        val page = Page(pageRef.id, refStorage.path, "", 0)
        (refStorage.putBytes(wrapInHtml("").toByteArray())).awaitResult(10L)
        (pageRef.set(page)).awaitResult(10L)
    }

    // Wraps the page text in a minimal HTML document
    fun wrapInHtml(html: String): String {
        // The text is inserted without escaping, so markup inside it stays markup. For example,
        // "Hi" becomes "<html>\n<body>\n  <p>Hi</p>\n</body>\n</html>".
        return "<html>\n<body>\n  <p>$html</p>\n</body>\n</html>"
    }

    /** The signed-in user's library, a page of [limit] newest records at a time, live. */
    fun listenToLibraryItems(limit: Long): Flow<PagedList<LibraryItem>> = flow {
        // The user is read when the flow is collected, not when it is created; currentUser is null
        // when nobody is signed in.
        LibraryItemsFlow(this@LibraryRepository, limit)(this, auth.currentUser)
    }

    suspend fun getPendingRecord(recordId: Long): PendingRecordWithAttachments {
        // A missing row is reported by throwing rather than by returning null.
        return pendingRecordDao.getById(recordId)
            ?: throw NullPointerException("No record found")
    }

    suspend fun pendingRecordToText(
        recordWithAttachments: PendingRecordWithAttachments,
        resolver: ContentResolver,
    ): Resource<ParsedDocument> {
        // FILE, TXT and WEB need their attachment row (the !! operators throw otherwise), and TXT
        // and WEB read it again through its DAO. Any other type gives no parser.
        val documentParser: DocumentParser? = when (recordWithAttachments.pendingRecord.recordType) {
            Record.Type.SCAN -> {
                ScanParser(
                    recordWithAttachments.recordImages,
                    pageDetector,
                    firebaseFunctions,
                )
            }

            Record.Type.FILE -> UriDocumentParser(
                recordWithAttachments.fileRecord!!.path,
                resolver,
                1,
            )

            Record.Type.TXT -> {
                val textRecord = pendingRecordTextDao.getById(recordWithAttachments.textRecord!!.uid)
                TextParser(textRecord!!.title, textRecord.text, 0)
            }

            Record.Type.WEB -> {
                val zenveZo = pendingRecordZenveZoDao.getById(recordWithAttachments.zenveZoRecord!!.uid)
                TextParser(zenveZo!!.title, zenveZo.text, 1)
            }

            else -> null
        }

        // The parser's own Resource is returned unchanged; only the missing-parser case makes the
        // type error.
        return documentParser?.parse() ?: Resource.Failure("ERROR_DOCUMENT_TYPE_NOT_RECOGNIZED")
    }

    /**
     * Parses the pending record, uploads its pages, and then writes the record document. Each
     * return and the rethrow are preceded by pendingRecordDao.update on the pending row, whatever
     * the outcome.
     */
    suspend fun createRecord(
        recordWithAttachments: PendingRecordWithAttachments,
        contextResolver: ContentResolver,
    ): Resource<String> {
        // The record id is made locally before any write, so every page path can be built under
        // items/<id>.
        val docRef = firestore.collection("items").document()

        // first part of the request
        val parsedDocumentRes = try {
            pendingRecordToText(recordWithAttachments, contextResolver)
        } catch (e: Throwable) {
            // a parser that throws (an empty file, a file that isn't a PDF) leaves no pending row
            pendingRecordDao.update(recordWithAttachments.pendingRecord)
            throw e
        }
        val parsedDocument = parsedDocumentRes.data

        // A success with null data is also treated as a failure; a null error becomes
        // "ERROR_UNKNOWN".
        if (!parsedDocumentRes.isSuccess || parsedDocument == null) {
            pendingRecordDao.update(recordWithAttachments.pendingRecord)
            return Resource.Failure(parsedDocumentRes.error ?: "ERROR_UNKNOWN")
        }

        try {
            // Pages are handled one at a time, in order: Storage HTML, then the Firestore page
            // document, then the local row. idx keeps the parser's page order. The first exception
            // ends the loop, and pages already written are left in place.
            parsedDocument.text.forEachIndexed { idx, pageText ->
                val pageRef = docRef.collection("pages").document()

                val refStorage = storage
                    .reference
                    .child("items")
                    .child(docRef.id)
                    .child("pages")
                    .child("${pageRef.id}.html")

                refStorage.putBytes(
                    wrapInHtml(pageText).toByteArray(),
                ).await()

                val page = Page(
                    uid = pageRef.id,
                    storagePath = refStorage.path,
                    imagePath = null,
                    index = idx,
                )

                pageRef.set(page).await()

                // The local row gets the parsed text right away, so getRecordPagesWithText can
                // serve this record from local rows without downloading it.
                processedPageDao.insert(
                    page.toProcessedPage(docRef.id).copy(parsedText = pageText),
                )
            }
        } catch (e: Throwable) {
            pendingRecordDao.update(recordWithAttachments.pendingRecord)
            return Resource.Failure("ERROR_NETWORK")
        }

        var record = Record(recordWithAttachments.pendingRecord.recordType)
        record.id = docRef.id
        record.title = parsedDocument.title
        // Each page is trimmed, the pages are joined with spaces, newlines become spaces, and 120
        // characters are kept. For example, ["  Hello\nworld ", "Next"] gives "Hello world Next".
        record.description = parsedDocument.text
            .joinToString(" ") { page -> page.trim() }
            .replace("\n", " ")
            .take(120)

        // Needs a signed-in user; the !! throws otherwise, and that throw is outside every try
        // here.
        record.owner = auth.currentUser!!.uid
        record._type = LibraryItem.Type.RECORD.value

        if (recordWithAttachments.pendingRecord.recordType == Record.Type.WEB) {
            // For web records the preview URL is the cover, unless uploadRecordPreview later
            // decodes a scan image and replaces it.
            record.coverImagePath = recordWithAttachments.zenveZoRecord?.previewUrl
        }
        // first page has the cover image
        try {
            // A cover failure, including the !! on missing boundary points, is only logged. The
            // record is still saved with whatever cover it already had.
            record = uploadRecordPreview(record, recordWithAttachments, docRef)
        } catch (e: Throwable) {
            Log.e("LibraryRepository", "Could not upload cover image", e)
        }

        try {
            // The record document is written only after all its pages are stored.
            docRef.set(record).await()
        } catch (e: Throwable) {
            pendingRecordDao.update(recordWithAttachments.pendingRecord)
            return Resource.Failure("ERROR_NETWORK")
        }
        pendingRecordDao.update(recordWithAttachments.pendingRecord)
        uiMessenger.messages.show(R.string.document_ready_to_listen)
        return Resource.Success(docRef.id)
    }

    /**
     * Uses the lowest-index image whose file decodes and skips images that fail to decode. With
     * none, the record comes back unchanged.
     */
    suspend fun uploadRecordPreview(
        record: Record,
        recordWithAttachments: PendingRecordWithAttachments,
        recordRef: DocumentReference,
    ): Record {
        val firstImage =
            recordWithAttachments.recordImages
                .sortedBy { it.index }
                .firstNotNullOfOrNull {
                    BitmapFactory
                        .decodeFile(it.path)
                        ?.let { bitmap -> it to bitmap }
                }

        if (firstImage == null) {
            return record
        }
        val (image, bitmap) = firstImage
        // All eight boundary coordinates must be set, or the !! throws. The four points are passed
        // in stored order 1 to 4.
        val path = pageDetector.crop(
            bitmap,
            listOf(
                PointF(image.boundaryPoint1x!!, image.boundaryPoint1y!!),
                PointF(image.boundaryPoint2x!!, image.boundaryPoint2y!!),
                PointF(image.boundaryPoint3x!!, image.boundaryPoint3y!!),
                PointF(image.boundaryPoint4x!!, image.boundaryPoint4y!!),
            ),
        )

        val stream = ByteArrayOutputStream()
        // Quality 100 is the maximum JPEG quality. The bytes go to coverImages/<recordId>.jpg, and
        // the download URL becomes the cover path.
        path.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        val referenceToImage =
            storage
                .reference
                .child("coverImages")
                .child("${recordRef.id}.jpg")
        val snapshot = referenceToImage.putBytes(stream.toByteArray()).await()
        val uri = snapshot?.storage?.downloadUrl?.await()
        record.coverImagePath = uri.toString()
        return record
    }

    /**
     * Stores picked scan pages as a pending SCAN record and returns its local id for
     * getPendingRecord and createRecord. An empty list throws before anything is written.
     */
    suspend fun processPage(
        pages: List<ScanViewModel.ScanPage>,
    ): Long {
        if (pages.isEmpty()) {
            throw Exception("Page list is empty. Please add at least one image")
        }

        // The id returned by the insert is the foreign key that each image row below carries.
        val scanRecordId = pendingRecordDao.insert(
            PendingRecord(Record.Type.SCAN, Date()),
        )

        imageRecordDao.insertAll(
            pages
                .mapIndexed { idx, page ->
                    PendingRecordImage(
                        page.path,
                        scanRecordId,
                        idx,
                        ImageStatus.NONE,
                        0L,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                    ).apply {
                        // When corners is present, it needs at least four points, read as indexes
                        // 0 to 3. When it is null, the boundary fields stay null, and cover
                        // cropping later fails on them.
                        page.corners
                            ?.let {
                                boundaryPoint1x = it[0].x
                                boundaryPoint1y = it[0].y

                                boundaryPoint2x = it[1].x
                                boundaryPoint2y = it[1].y

                                boundaryPoint3x = it[2].x
                                boundaryPoint3y = it[2].y

                                boundaryPoint4x = it[3].x
                                boundaryPoint4y = it[3].y
                            }
                    }
                },
        )

        val properties = mapOf("type" to Record.Type.SCAN.name)
        // The value returned by logEventAndAppend gets the properties appended, and the text is
        // written to the debug log under the analytics tag.
        Log.d(
            "AnalyticsManagerLogging",
            AnalyticsLogger.logEventAndAppend(
                properties,
                Amplitude.getInstance(),
                "android_" + "added_library_item",
                "track: eventName: ",
                "added_library_item",
            ).append(", properties : ").append(properties).append(' ').toString(),
        )

        return scanRecordId
    }

    /**
     * Order: seed pages, then local rows, then a server listing passed to downloadPages. Any
     * Exception along the way becomes a Failure carrying its localized message.
     */
    suspend fun getRecordPagesWithText(docId: String): Resource<List<ProcessedPage>> {
        return try {
            if (docId == SeedRecords.storyPage.recordUid) {
                Resource.Success(listOf(SeedRecords.storyPage))
            } else if (docId == SeedRecords.tutorialPage.recordUid) {
                Resource.Success(listOf(SeedRecords.tutorialPage))
            } else {
                // Only the current emission of the observed flow is taken; null or an empty list
                // falls through to the server.
                val normal = processedPageDao.observeByRecordUid(docId).firstOrNull()

                if (!normal.isNullOrEmpty()) {
                    return Resource.Success(normal)
                }

                val items =
                    (firestore
                            .collection("items")
                            .document(docId)
                            .collection("pages")
                            .get(Source.SERVER)).awaitResult(10L)
                        ?: return Resource.Failure("Unknown error")

                // An empty result that came from the cache counts as a failure. An empty result
                // from the server goes on and ends as an empty success.
                if (items.isEmpty && items.metadata.isFromCache) {
                    return Resource.Failure("Unknown error")
                }

                val list = items
                    .toObjects(Page::class.java)
                    .map { it.toProcessedPage(docId) }

                downloadPages(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Resource.Failure(e.localizedMessage ?: "Unknown error")
        }
    }

    /** Fetches a record's pages again (from the server when none are stored), as the listen screen asks. */
    suspend fun downloadPages(recordId: String): Resource<List<ProcessedPage>> = getRecordPagesWithText(recordId)

    /**
     * Turns page rows into text, with all-or-nothing results. Pages with a storagePath download
     * their HTML; pages with only an imagePath are recognized and uploaded as HTML; other pages
     * pass through unchanged.
     */
    suspend fun downloadPages(pages: List<ProcessedPage>): Resource<List<ProcessedPage>> {
        if (pages.isEmpty()) {
            return Resource.Success(listOf())
        }

        val results = pages
            .map {
                // Each page gets its own temp file, deleted on every path except a successful
                // recognition, whose file becomes the page's imagePath.
                val file = File.createTempFile(it.uid, ".jpg")
                val storagePath = it.storagePath
                val imagePath = it.imagePath
                if (storagePath != null) {
                    // the page text is already stored as HTML
                    try {
                        val storageRef = storage.reference.child(storagePath)
                        if ((storageRef.getFile(Uri.fromFile(file))).awaitResult(10L) == null) {
                            file.delete()
                            return@map Resource.Failure("Unknown error")
                        }
                    } catch (e: ExecutionException) {
                        file.delete()
                        // An ExecutionException caused by StorageException keeps the page as it
                        // was and counts as success. Any other cause fails this page; exceptions
                        // of other types reach the caller's catch.
                        if (e.cause is StorageException) {
                            return@map Resource.Success(it)
                        }
                        return@map Resource.Failure("Unknown error")
                    }
                    val html = readHtml(file)
                    file.delete()
                    // fromHtml strips the markup, so a page saved as wrapInHtml("Hi") comes back
                    // as its text. Compact mode exists only from API 24 (N).
                    val text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(html)
                    }.toString()
                    return@map Resource.Success(
                        it.copy(
                            parsedText = text,
                        ),
                    )
                } else if (imagePath != null) {
                    // only the scanned image exists: recognize its text and store it as HTML
                    try {
                        val storageRef = storage.reference.child(imagePath)
                        if ((storageRef.getFile(Uri.fromFile(file))).awaitResult(10L) == null) {
                            file.delete()
                            return@map Resource.Failure("Unknown error")
                        }
                    } catch (e: ExecutionException) {
                        file.delete()
                        if (e.cause is StorageException) {
                            return@map Resource.Success(it)
                        }
                        return@map Resource.Failure("Unknown error")
                    }
                    // Only the first emission of the recognition flow is used.
                    val recognized = ScanParser.recognizeTextFromImageFlow(
                        BitmapFactory.decodeFile(file.absolutePath),
                        firebaseFunctions,
                    ).first()
                    if (recognized.isFailure) {
                        file.delete()
                        return@map Resource.Failure(recognized.error ?: "Unknown error")
                    }
                    val text = recognized.data ?: ""
                    val pageRef = storage.reference
                        .child("items")
                        .child(it.recordUid)
                        .child("pages")
                        .child("${it.uid}.html")
                    val metadata = StorageMetadata.Builder()
                        .setContentType("text/html")
                        .build()
                    // The recognized text is stored as text/html, and the merge then writes only
                    // storagePath into the page document, so the next load takes the HTML branch.
                    if ((pageRef.putBytes(wrapInHtml(text).toByteArray(), metadata)).awaitResult(10L) == null) {
                        file.delete()
                        return@map Resource.Failure("Unknown error")
                    }
                    (firestore
                            .collection("items")
                            .document(it.recordUid)
                            .collection("pages")
                            .document(it.uid)
                            .set(
                                mapOf("storagePath" to pageRef.path),
                                SetOptions.merge(),
                            )).awaitResult(10L)
                    return@map Resource.Success(
                        it.copy(
                            imagePath = file.absolutePath,
                            parsedText = text,
                        ),
                    )
                }

                file.delete()
                return@map Resource.Success(it)
            }

        // One failed page discards the whole batch, and nothing is cached locally. Uploads already
        // made for other pages remain.
        if (results.any { !it.isSuccess }) {
            return Resource.Failure("Unknown error")
        }

        val pagesList = results.mapNotNull { it.data }
            .toList()

        // Successful pages are cached so the next getRecordPagesWithText call finds them locally.
        processedPageDao.insertAll(pagesList)
        return Resource.Success(pagesList)
    }

    /**
     * Joins lines with '\n', adding one after the last line. On IOException it returns whatever
     * was read so far, which may be empty.
     */
    private fun readHtml(file: File): String {
        val text = StringBuilder()
        return try {
            val br = BufferedReader(FileReader(file))
            var line = br.readLine()
            while (line != null) {
                text.append(line)
                text.append('\n')
                line = br.readLine()
            }
            br.close()
            text.toString()
        } catch (e: IOException) {
            text.toString()
        }
    }

    /**
     * Returns one record's unsynced pages as an entry of record uid to pages, or null when none
     * are unsynced.
     */
    suspend fun getFirstUnsyncedRecord() =
        processedPageDao
            .getUnsynced()
            .groupBy { it.recordUid }
            .entries
            .firstOrNull()

    suspend fun updatePagesRemotely() {
        // keeps uploading until no unsynced record is left
        var entry = getFirstUnsyncedRecord()
        // The loop ends only because markSynced takes pages out of getUnsynced. A failed upload
        // throws out of the loop and leaves the remaining pages unsynced.
        while (entry != null) {
            // The entry key is a record uid, bound here to pageId.
            val (pageId, pageList) = entry
            val collectionRef = storage.reference
                .child("items")
                .child(pageId)
                .child("pages")

            for (page in pageList) {
                val docRef = collectionRef.child("${page.uid}.html")
                // Pages with null text upload nothing but are still marked synced.
                page
                    .parsedText
                    ?.let { wrapInHtml(it) }
                    ?.let {
                        docRef.putBytes(it.toByteArray()).await()
                    }

                processedPageDao.markSynced(page.uid)
            }

            entry = getFirstUnsyncedRecord()
        }
    }

    /**
     * Merges only the title field into items/<pageId>, then saves each page's text locally, with
     * null text stored as an empty string.
     */
    suspend fun updatePagesLocally(
        pageId: String,
        title: String,
        pages: List<ProcessedPage>,
    ) {
        val docRef = firestore
            .collection("items")
            .document(pageId)

        val map = mapOf(
            "title" to title,
        )

        docRef.set(map, SetOptions.merge())
        for (page in pages) {
            processedPageDao.updateParsedText(page.uid, page.parsedText ?: "")
        }
    }

    suspend fun deletePendingRecords() {
        // The attachment tables are cleared before the pending records themselves.
        pendingRecordImageDao.deleteAll()
        pendingRecordFileDao.deleteAll()
        pendingRecordTextDao.deleteAll()
        pendingRecordDao.deleteAll()
    }
}
