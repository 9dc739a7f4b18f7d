package com.belmerix.speechify2.screens.scan

import android.app.Application
import android.graphics.PointF
import android.util.Size
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import java.io.File
import pages.PageBuilder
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

        /** Looked at on the crop screen (its next-page button marks it). */
        @JvmField
        var reviewed: Boolean = false

        /** Its place in the pages (app.sections.DiffCallback's page kind compares it). */
        @JvmField
        var index: Int = 0

        companion object {
            private val nextId = AtomicLong()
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

    /** True while the crop screen is open (its finish button clears it). */
    @JvmField
    val cropping = MutableLiveData(false)

    fun setCropping(cropping: Boolean) {
        this.cropping.value = cropping
    }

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

    /** The library the finished scan is saved into (app.scan.ProcessImagesAndCloseJob). */
    val repository: app.auth.LibraryRepository =
        ((application as app.di2.HiltApplicationBase).generatedComponent() as app.di2.AppComponent).repository.get()

    /** Finds the page in a photo (app.scan.PhotoSaver) or a picked image (pages.PageBuilder). */
    val pageDetector = app.scanner.PageDetector()

    /** How picked images become pages (pages.PageBuilder). */
    val pageOptions = PageBuilder.Options()

    /** The images just picked from the gallery, copied into [outputDirectory]; app.scan.LoadGalleryImagesJob adds them. */
    var selectedGalleryImages: List<File> = emptyList()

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
        pages.forEachIndexed { i, page -> page.index = i }
        pagesLiveData.value = pages.toList()
    }

    /**
     * Saves the pages as a pending scan record (LibraryRepository.processPage through
     * app.scan.ProcessImagesAndCloseJob: one image row per page, in order, with its corners), posts
     * its id to [documentId] and returns it. Fails on an empty scan. Runs on the main thread.
     */
    suspend fun finish(): Long {
        app.scan.ProcessImagesAndCloseJob(this).run()
        return documentId.value!!
    }
}
