package app.camera.ui

import android.util.Log
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.camera.device.DeviceCamera
import com.belmerix.speechify2.screens.scan.ScanViewModel
import com.belmerix.speechify2.screens.scan.camera.CameraFragment
import java.io.File

/**
 * The shutter: takes the photo into [photoFile] through CameraX's ImageCapture (or the device
 * camera's stand-in when no camera is bound), then hands the saved file to the scan as a new page
 * through the view model's pageLiveData (observer 2 adds it to the pages).
 */
class CaptureCallback(
    private val fragment: CameraFragment,
    private val outputFileOptions: ImageCapture.OutputFileOptions,
    private val photoFile: File,
) {
    operator fun invoke() {
        val imageCapture = fragment.imageCapture
        if (imageCapture == null) {
            try {
                DeviceCamera.takePicture(photoFile)
                onSaved()
            } catch (e: Exception) {
                onFailed(e)
            }
            return
        }
        imageCapture.takePicture(
            outputFileOptions,
            ContextCompat.getMainExecutor(fragment.requireContext()),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) = onSaved()
                override fun onError(exception: ImageCaptureException) = onFailed(exception)
            },
        )
    }

    /** The saved photo becomes a page through app.scan.PhotoSaver (turned upright, scaled, its corners found). */
    private fun onSaved() {
        fragment.viewLifecycleOwner.lifecycleScope.launch(app.billing.AppCoroutines.ioContext()) {
            app.scan.PhotoSaver(photoFile, fragment.scanViewModel).save()
        }
    }

    private fun onFailed(e: Exception) {
        Log.e("CAMERA_FRAGMENT", "Photo capture failed", e)
        fragment.scanViewModel.errorEvent.value = e.message ?: e.toString()
        fragment.binding?.let {
            it.takePictureButton.isEnabled = true
            it.progressBar.visibility = View.INVISIBLE
            it.doneButton.isEnabled = true
        }
    }
}
