package app.camera;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Build;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;

import app.camera.a_2;
import app.camera.m_2;
import app.camera.u0_2;
import app.camera.y1_2;

public final class ZoomControl {
    public final ZoomImpl zoomImpl;
    public final m_2 camera;

    public final y1_2 zoomState;
    public boolean active = false;

    public final MutableLiveData<w.a1_2> zoomStateLiveData;

    public m_2.c_2 captureCallback =
            new m_2.c_2() {
                @Override
                public boolean a(TotalCaptureResult result) {
                    zoomImpl.onCaptureResult(result);
                    return false;
                }
            };

    public ZoomControl(
            m_2 camera,
            r.a_2 cameraCharacteristics,
            Executor executor) {
        this.camera = camera;
        // The ratio-based implementation is chosen only on API 30 (R) and above when
        // CONTROL_ZOOM_RATIO_RANGE is reported; otherwise the other implementation is used. Both
        // receive the same characteristics.
        zoomImpl =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        && cameraCharacteristics.a(
                        CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE)
                        != null
                        ? new a_2(cameraCharacteristics)
                        : new u0_2(cameraCharacteristics);
        zoomState = new y1_2(zoomImpl.getMinZoom(), zoomImpl.getMaxZoom());
        // Applied before the LiveData snapshot below, so the first published value already
        // includes 1.0F.
        zoomState.a(1.0F);
        zoomStateLiveData = new MutableLiveData<>(b0.c_2.a(zoomState));

        // Registered last, after zoomImpl exists, because the callback forwards every capture
        // result to it.
        this.camera.l(captureCallback);
    }

    public interface ZoomImpl {
        /**
         * Gets the minimum zoom ratio.
         *
         * @return the minimum zoom ratio.
         */
        float getMinZoom();

        /**
         * Gets the maximum zoom ratio.
         *
         * @return the maximum zoom ratio.
         */
        float getMaxZoom();

        /**
         * Applies the zoom ratio to the given builder.
         *
         * @param builder the builder to control.
         */
        void applyZoom(p.a_2.a_3 builder);

        /**
         * Triggered after receiving the {@link TotalCaptureResult}
         *
         * @param result the TotalCaptureResult received which might contain the zoom ratio result.
         */
        void onCaptureResult(TotalCaptureResult result);

        /**
         * Clears the zoom ratio to default.
         */
        void resetZoom();

        /**
         * Gets the crop region set by zooms impl.
         *
         * @return {@link Rect}
         */
        Rect getCropRegion();
    }

}
