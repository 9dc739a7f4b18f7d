package app.camera.ui

import androidx.camera.core.FocusMeteringResult
import com.google.common.util.concurrent.FutureCallback

/**
 * Takes the photo once focusing and metering have finished, whether they succeeded or not.
 */
class ScanResultCallback(private val captureCallback: CaptureCallback) : FutureCallback<FocusMeteringResult> {
    override fun onSuccess(result: FocusMeteringResult?) {
        captureCallback.invoke()
    }

    override fun onFailure(t: Throwable) {
        captureCallback.invoke()
    }
}
