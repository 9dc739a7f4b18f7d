// Stand-in for the phone's camera hardware, which Robolectric doesn't have: CameraX (served,
// 1.6.1) is used wherever a camera exists; here a CameraX Camera whose control switches the torch
// state and finishes focusing at once, and a shutter that writes a frame (the one a test set, or a
// plain grey page) as a JPEG to the capture file, so that everything after the shutter runs for real.
package app.camera.device

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraState
import androidx.camera.core.ExposureState
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.TorchState
import androidx.camera.core.ZoomState
import androidx.camera.core.impl.CameraConfig
import androidx.camera.core.impl.CameraConfigs
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.io.FileOutputStream

object DeviceCamera {
    /** The next frame the shutter hands over; null gives a plain grey 600x800 page. */
    @JvmStatic
    var frame: Bitmap? = null

    /** Set by tests to make the shutter fail. */
    @JvmStatic
    var failNextCapture: Boolean = false

    /** Whether the device has a real camera for CameraX to open. */
    @JvmStatic
    fun isPresent(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    /** The stand-in back camera. */
    @JvmStatic
    fun open(): Camera = StandInCamera()

    /** Writes the current frame to [file] as a JPEG. */
    @JvmStatic
    fun takePicture(file: File) {
        if (failNextCapture) {
            failNextCapture = false
            throw IllegalStateException("Camera is closed")
        }
        val bitmap = frame ?: Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private class StandInCamera : Camera, CameraControl, CameraInfo {
        private val torch = MutableLiveData(TorchState.OFF)

        override fun getCameraControl(): CameraControl = this
        override fun getCameraInfo(): CameraInfo = this
        override fun getExtendedConfig(): CameraConfig = CameraConfigs.defaultConfig()

        override fun enableTorch(torch: Boolean): ListenableFuture<Void> {
            this.torch.value = if (torch) TorchState.ON else TorchState.OFF
            return Futures.immediateFuture(null)
        }

        override fun startFocusAndMetering(action: FocusMeteringAction): ListenableFuture<FocusMeteringResult> =
            Futures.immediateFuture(FocusMeteringResult.create(true))

        override fun cancelFocusAndMetering(): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setZoomRatio(ratio: Float): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setLinearZoom(linearZoom: Float): ListenableFuture<Void> = Futures.immediateFuture(null)
        override fun setExposureCompensationIndex(value: Int): ListenableFuture<Int> = Futures.immediateFuture(value)

        override fun getSensorRotationDegrees(): Int = 0
        override fun getSensorRotationDegrees(relativeRotation: Int): Int = 0
        override fun hasFlashUnit(): Boolean = true
        override fun getTorchState(): LiveData<Int> = torch
        override fun getZoomState(): LiveData<ZoomState> = MutableLiveData()
        override fun getExposureState(): ExposureState = throw UnsupportedOperationException("no exposure on the stand-in")
        override fun getCameraState(): LiveData<CameraState> = MutableLiveData(CameraState.create(CameraState.Type.OPEN))
        override fun getImplementationType(): String = CameraInfo.IMPLEMENTATION_TYPE_FAKE
        override fun getCameraSelector(): CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
        override fun getLensFacing(): Int = CameraSelector.LENS_FACING_BACK
    }
}
