package com.belmerix.speechify2.screens.scan

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.belmerix.speechify2.R
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import java.io.File

/**
 * Hosts the scan flow (camera → crop → edit pages, res/navigation/scan_nav_graph) and the state the
 * screens share: asks for the camera permission, picks images from the gallery, and on the done
 * event saves the pages as a pending scan record and closes with its id ("recordId").
 */
class ScanFlowActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory)

    val scanViewModel by viewModels<ScanViewModel>()

    private val cameraPermissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            scanViewModel.cameraPermission.value = granted
            if (!granted) {
                Toast.makeText(this, R.string.scan_camera_permission_needed, Toast.LENGTH_LONG).show()
            }
        }

    private val galleryPicker =
        registerForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris -> addGalleryImages(uris) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_flow)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            scanViewModel.cameraPermission.value = true
        } else {
            cameraPermissionRequest.launch(Manifest.permission.CAMERA)
        }
        scanViewModel.doneEvent.observe(this) { done -> if (done == true) finishScan() }
        scanViewModel.errorEvent.observe(this) { message ->
            if (message != null) Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        }
    }

    /** Opens the system picker for one or more images; each becomes a page. */
    fun pickFromGallery() {
        galleryPicker.launch("image/*")
    }

    /**
     * Copies each picked image into the scan's folder; app.scan.LoadGalleryImagesJob makes pages of
     * them. Unreadable ones are reported.
     */
    fun addGalleryImages(uris: List<Uri>) {
        val files = mutableListOf<File>()
        for (uri in uris) {
            try {
                val file = File(scanViewModel.outputDirectory, "gallery-${System.nanoTime()}.jpg")
                val input = contentResolver.openInputStream(uri) ?: throw IllegalArgumentException("Can't open $uri")
                input.use { source -> file.outputStream().use { source.copyTo(it) } }
                files += file
            } catch (e: Exception) {
                // reported below with the ones that don't decode
            }
        }
        val before = scanViewModel.pages.size
        scanViewModel.selectedGalleryImages = files
        app.scan.LoadGalleryImagesJob(scanViewModel).load()
        val added = scanViewModel.pages.size - before
        // images that don't decode are left out of the pages: their copies go
        files.filter { f -> scanViewModel.pages.none { it.path == f.path } }.forEach { it.delete() }
        if (added < uris.size) {
            scanViewModel.errorEvent.value = getString(R.string.scan_gallery_image_unreadable)
        }
    }

    private fun finishScan() {
        scanViewModel.doneEvent.value = false
        lifecycleScope.launch {
            try {
                val recordId = scanViewModel.finish()
                setResult(RESULT_OK, android.content.Intent().putExtra("recordId", recordId))
                finish()
            } catch (e: Exception) {
                scanViewModel.errorEvent.value = e.message ?: e.toString()
            }
        }
    }
}
