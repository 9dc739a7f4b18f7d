package app.camera;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import app.camera.m_2;

/**
 * A class to wrap the torch related methods.
 */
public final class TorchControl {
    public final m_2 camera;
    public final Executor executor;

    public final MutableLiveData<Integer> torchState;

    public boolean isActive;
    public boolean torchEnabled;


    public TorchControl(
            m_2 camera,
            r.a_2 cameraCharacteristicsCompat,
            Executor executor
    ) {
        this.camera = camera;
        this.executor = executor;
        Boolean hasFlash = cameraCharacteristicsCompat.a(
                CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // A missing FLASH_INFO_AVAILABLE key counts as no flash unit.
        this.hasFlash = hasFlash != null && hasFlash;

        // The torch state starts at 0; the code in this package writes only 0 and 1.
        torchState = new MutableLiveData<>(0);
        // Registered in the constructor, so results can arrive before isActive or pendingCompleter
        // are set.
        camera.b.a.add(captureCallback);
    }

    /**
     * Whether the camera device has flash unit.
     */
    public final boolean hasFlash;

    public final m_2.c_2 captureCallback = new m_2.c_2() {
        @Override
        public boolean a(TotalCaptureResult result) {
            if (pendingCompleter != null) {
                boolean torchMayOn = false;
                Integer aeMode = result.getRequest().get(CaptureRequest.FLASH_MODE);
                if (aeMode != null && aeMode == CaptureRequest.FLASH_MODE_TORCH) {
                    torchMayOn = true;
                }

                // Completes only when the result agrees with torchEnabled: FLASH_MODE_TORCH for
                // on, and any other or absent mode for off. Results that disagree leave the
                // completer pending.
                if (torchMayOn == torchEnabled) {
                    pendingCompleter.a(null);
                    pendingCompleter = null;
                }
            }

            return false;
        }
    };

    /**
     * Used to hold the completer of the torch operation.
     *
     * <p>It is used to check with the result of the torch session result in
     * #captureCallback. If the torch session succeeds, the future in this completer will be
     * completed. If another torch session is executed before the previous one, this completer
     * will be cancelled and replaced by the new completer. It is null if there is no on-going
     * torch session.
     */
    public k0.b_2.a_2<Void> pendingCompleter;

    public final <T> void setOrPostValue(MutableLiveData<T> liveData, T newValue) {
        // LiveData.setValue must run on the main thread. postValue works from any thread but
        // applies later, so a read right after it may still see the old value.
        if (pb.c0_2.d()) {
            liveData.setValue(newValue);
        } else {
            liveData.postValue(newValue);
        }
    }

}
