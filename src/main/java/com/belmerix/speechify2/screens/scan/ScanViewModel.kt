package com.belmerix.speechify2.screens.scan

import android.app.Application
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.util.Size
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.localdb.PendingRecord
import app.localdb.PendingRecordImage
import com.belmerix.speechify2.localDatabase.ImageStatus
import com.belmerix.speechify2.localDatabase.LocalDatabase
import com.belmerix.speechify2.models.Record
import java.io.File
import java.util.Date
import java.util.concurrent.atomic.AtomicLong

/**
 * The scan flow's state, shared by ScanFlowActivity and its camera, crop and edit-pages screens:
 * the pages taken so far, the events between the screens, and the finish step that turns the
 * pages into a pending scan record.
 */
class ScanViewModel(application: Application) : AndroidViewModel(application) {

    /** A photographed or picked page: its image file, size and the page corners set on it. */
    data class ScanPage(
        @JvmField val path: String,
        @JvmField val size: Size? = null,
        @JvmField var corners: List<PointF>? = null,
    ) {
        /** Unique within the process; the edit-pages grid and its selection key pages by it. */
        @JvmField
        val id: Long = nextId.incrementAndGet()

        /** Picked in the edit-pages grid. */
        @JvmField
        var selected: Boolean = false

        companion object {
            private val nextId = AtomicLong()

            /**
             * A page for an image file: its size turned by the EXIF rotation and the whole image as
             * its corners (top-left, top-right, bottom-right, bottom-left), as app.scan.PhotoSaver
             * sets them when no page is detected.
             */
            @JvmStatic
            fun fromFile(file: File): ScanPage {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                BitmapFactory.decodeFile(file.absolutePath, options)
                require(options.outWidth > 0 && options.outHeight > 0) { "Not an image: ${file.name}" }
                val rotation = try {
                    ExifInterface(file.absolutePath).rotationDegrees
                } catch (e: Exception) {
                    0
                }
                val turned = rotation == 90 || rotation == 270
                val width = if (turned) options.outHeight else options.outWidth
                val height = if (turned) options.outWidth else options.outHeight
                val w = width.toFloat()
                val h = height.toFloat()
                return ScanPage(
                    file.absolutePath,
                    Size(width, height),
                    listOf(PointF(0f, 0f), PointF(w, 0f), PointF(w, h), PointF(0f, h)),
                )
            }
        }
    }

    /** The pages in their order; after changing it, call [notifyPagesChanged]. */
    @JvmField
    val pages: MutableList<ScanPage> = mutableListOf()

    /** A copy of [pages] after every change. */
    @JvmField
    val pagesLiveData = MutableLiveData<List<ScanPage>>(emptyList())

    /** A page just taken with the camera; the camera screen adds it to the pages. */
    @JvmField
    val pageLiveData = MutableLiveData<ScanPage>()

    /** The page the crop screen works on. */
    @JvmField
    val currentResult = MutableLiveData<ScanPage?>()

    /** Whether the camera may be used; the activity sets it from the CAMERA permission. */
    @JvmField
    val cameraPermission = MutableLiveData<Boolean>()

    /** Posted true to finish the scan: the activity saves the pages and closes. */
    @JvmField
    val doneEvent = MutableLiveData<Boolean>()

    /** An error message to show. */
    @JvmField
    val errorEvent = MutableLiveData<String>()

    /** The pending scan record created by [finish]. */
    @JvmField
    val documentId = MutableLiveData<Long?>()

    /** Where photos and picked images are kept. */
    @JvmField
    val outputDirectory: File = File(application.filesDir, "scans").apply { mkdirs() }

    /** Every image ever added; photo and gallery files get new names, so a path comes once. */
    private val addedPaths = mutableSetOf<String>()

    fun addPage(page: ScanPage) {
        // pageLiveData hands its last page again to a re-created camera screen (back from edit
        // pages, even after that page was deleted): a page is added once.
        if (!addedPaths.add(page.path)) return
        pages.add(page)
        notifyPagesChanged()
    }

    fun updatePages(newPages: List<ScanPage>) {
        pages.clear()
        pages.addAll(newPages)
        notifyPagesChanged()
    }

    /** After pages were changed in place (a crop applied): tells the screens. */
    fun updatePages() = notifyPagesChanged()

    /** After a page's selection changed or the pages were reordered in place. */
    fun refreshPages() = notifyPagesChanged()

    fun notifyPagesChanged() {
        pagesLiveData.value = pages.toList()
    }

    /**
     * Saves the pages as a pending scan record (one image row per page, in order, with its corners)
     * and posts its id to [documentId]. Fails on an empty scan.
     */
    suspend fun finish(): Long {
        if (pages.isEmpty()) {
            throw IllegalStateException("Page list is empty. Please add at least one image")
        }
        val database = LocalDatabase.getInstance(getApplication())
        val recordId = database.getPendingRecordItemsDao().insert(PendingRecord(Record.Type.SCAN, Date()))
        database.getPendingRecordImageDao().insertAll(
            pages.mapIndexed { index, page ->
                val c = page.corners?.takeIf { it.size >= 4 }
                PendingRecordImage(
                    page.path, recordId, index, ImageStatus.NONE, 0L,
                    c?.get(0)?.x, c?.get(0)?.y, c?.get(1)?.x, c?.get(1)?.y,
                    c?.get(2)?.x, c?.get(2)?.y, c?.get(3)?.x, c?.get(3)?.y,
                )
            },
        )
        documentId.postValue(recordId)
        return recordId
    }
}
