package app.camera.ui

import android.util.Log
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import app.camera.device.DeviceCamera
import com.belmerix.speechify2.screens.scan.camera.CameraFragment

/**
 * Runs when CameraX's provider is ready:
 * binds a preview and an image capture to the fragment's lifecycle on the back camera, keeps the
 * camera and the capture use case on the fragment, and shows the torch state on the flash button
 * (observer 4). With no provider (no camera on the device) or a failed bind, the device camera's
 * stand-in is used instead.
 */
class CameraBinder(private val fragment: CameraFragment) : Runnable {
    override fun run() {
        val binding = fragment.binding ?: return
        val camera = try {
            val provider = fragment.cameraProviderFuture?.get()
            if (provider == null) {
                null
            } else {
                val preview = Preview.Builder().build()
                preview.surfaceProvider = binding.cameraXPreview.surfaceProvider
                val imageCapture = ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .build()
                provider.unbindAll()
                val bound = provider.bindToLifecycle(
                    fragment.viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture,
                )
                fragment.imageCapture = imageCapture
                bound
            }
        } catch (e: Exception) {
            Log.e("CAMERA_FRAGMENT", "Use case binding failed", e)
            null
        } ?: DeviceCamera.open()
        fragment.imageAnalysis = camera
        camera.cameraInfo.torchState.observe(fragment.viewLifecycleOwner, CameraLiveDataObserver(fragment, 4))
    }
}
