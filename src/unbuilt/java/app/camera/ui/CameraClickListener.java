package app.camera.ui;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;

import androidx.camera.core.CameraControl;
import androidx.camera.core.ImageCapture;
import androidx.camera.view.PreviewView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import app.databinding.CameraBinding;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.camera.CameraFragment;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import gk.t_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import pd.n_2;

import w.j_2;
import w.m0_2;
import w.w_2;

import y.l_2;

/**
 * Handles every clickable control on the camera screen; actionId picks the behavior, and any id
 * without its own case, such as 6, falls to the branch that marks the tutorials as seen.
 */
public final class CameraClickListener implements View.OnClickListener {
    public final int actionId;
    public final CameraFragment fragment;

    /**
     * Both branches assign the same field, so every actionId is accepted here and only onClick
     * tells them apart.
     */
    public CameraClickListener(final CameraFragment fragment, final int actionId) {
        this.actionId = actionId;
        switch (actionId) {
            case 0: {
                this.fragment = fragment;
                break;
            }
            default: {
                this.fragment = fragment;
                break;
            }
        }
    }

    @Override
    public final void onClick(final View view) {
        switch (this.actionId) {
            case 0: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                boolean enabled = false;
                l_2.n(cameraFragment, "this$0");
                // cameraMode is written by the camera-mode observer. Only mode 0 turns the torch
                // on; any other mode turns it off.
                if (cameraFragment.cameraMode == 0) {
                    enabled = true;
                }
                final boolean enabled2 = enabled;

                // Create properties map and track event with JSON
                Map properties = n_2.n(
                        new fk.f_2<>("enabled", Boolean.valueOf(enabled2))
                );
                String eventName = l_2.w("android_", "camera_flash_toggle");

                r3.a_2.a().i(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: camera_flash_toggle, properties : " + properties + " ");

                // With no camera bound yet, the event is still tracked but the torch is left
                // unchanged.
                final w.f_2 imageAnalysis = cameraFragment.imageAnalysis;
                if (imageAnalysis != null) {
                    final CameraControl cameraControl = imageAnalysis.e();
                    if (cameraControl != null) {
                        cameraControl.enableTorch(enabled);
                    }
                }
                break;
            }
            case 1: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                t_2 properties = t_2.y_3;
                String eventName = l_2.w("android_", "take_photo");

                r3.a_2.a().i(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: take_photo, properties : " + properties + " ");
                final ImageCapture.OutputFileOptions outputFileOptions;
                final File file;
                // Locale.ROOT keeps the digits ASCII on every device. Names are unique only to the
                // second, on a 12-hour clock with no AM/PM marker.
                final File photoFile = file = new File(cameraFragment.getScanViewModel().outputDirectory, l_2.w(new SimpleDateFormat("dd-MM-yyyy hh:mm ss", Locale.ROOT).format(System.currentTimeMillis()), ".jpg"));
                outputFileOptions = new ImageCapture.OutputFileOptions(file, null, null, null, null, null);
                final CameraBinding binding = cameraFragment.binding;
                l_2.l(binding);
                ((CircularProgressIndicator) binding.progressIndicator).setProgress(50);
                final CameraBinding binding2 = cameraFragment.binding;
                l_2.l(binding2);
                ((ImageButton) binding2.captureButton).setEnabled(false);
                final CameraBinding binding3 = cameraFragment.binding;
                l_2.l(binding3);
                ((CircularProgressIndicator) binding3.progressIndicator).setVisibility(View.VISIBLE);
                final CameraBinding binding4 = cameraFragment.binding;
                l_2.l(binding4);
                binding4.doneButton.setEnabled(false);
                cameraFragment.getCameraViewModel().startCapture();
                final CaptureCallback captureCallback = new CaptureCallback(cameraFragment, outputFileOptions, photoFile);
                final w.f_2 imageAnalysis = cameraFragment.imageAnalysis;
                j_2 cameraInfo;
                if (imageAnalysis == null) {
                    cameraInfo = null;
                } else {
                    cameraInfo = imageAnalysis.d();
                }
                // Without camera info there is nothing to focus with, so the photo is taken at
                // once.
                if (cameraInfo == null) {
                    captureCallback.invoke();
                    return;
                }
                final CameraBinding binding5 = cameraFragment.binding;
                l_2.l(binding5);
                final float previewX = ((PreviewView) binding5.previewView).getX();
                final CameraBinding binding6 = cameraFragment.binding;
                l_2.l(binding6);
                // The center is taken in the parent's coordinates, and the halving uses integer
                // division, so a width of 1081 gives 540.
                float centerX = previewX + ((PreviewView) binding6.previewView).getWidth() / 2;
                final CameraBinding binding7 = cameraFragment.binding;
                l_2.l(binding7);
                final float previewY = ((PreviewView) binding7.previewView).getY();
                final CameraBinding binding8 = cameraFragment.binding;
                l_2.l(binding8);
                float centerY = previewY + ((PreviewView) binding8.previewView).getHeight() / 2;
                final CameraBinding binding9 = cameraFragment.binding;
                l_2.l(binding9);
                final Display display = ((PreviewView) binding9.previewView).getDisplay();
                final CameraBinding binding10 = cameraFragment.binding;
                l_2.l(binding10);
                float width = ((PreviewView) binding10.previewView).getWidth();
                final CameraBinding binding11 = cameraFragment.binding;
                l_2.l(binding11);
                float height = ((PreviewView) binding11.previewView).getHeight();

                // A lens facing of 0 means the image is mirrored
                Integer lensFacing;
                if (cameraInfo instanceof x.f_2) {
                    lensFacing = ((x.f_2) cameraInfo).d();
                } else {
                    lensFacing = null;
                }
                // Only a lens facing of exactly 0 counts as mirrored. A null facing counts as not
                // mirrored.
                final boolean mirrored = lensFacing != null && lensFacing.intValue() == 0;

                int rotation = 0;
                try {
                    // A mirrored image turns the other way. For example, 90 becomes (360 - 90) %
                    // 360 = 270, and the modulo keeps 0 as 0 rather than 360.
                    final int sensorRotation = cameraInfo.f(display.getRotation());
                    if (mirrored) {
                        rotation = (360 - sensorRotation) % 360;
                    } else {
                        rotation = sensorRotation;
                    }
                } catch (Exception ex) {
                    // Rotation falls back to 0
                }

                // Map the preview center into the sensor's coordinate space
                if (rotation == 90 || rotation == 270) {
                    final float swappedCenter = centerY;
                    centerY = centerX;
                    centerX = swappedCenter;
                    final float swappedSize = height;
                    height = width;
                    width = swappedSize;
                }
                // Each rotation flips the axis that ends up reversed: at 90 the Y axis, at 270 the
                // X axis, and at 180 both.
                if (rotation != 90) {
                    if (rotation != 180) {
                        if (rotation == 270) {
                            centerX = width - centerX;
                        }
                    } else {
                        centerX = width - centerX;
                        centerY = height - centerY;
                    }
                } else {
                    centerY = height - centerY;
                }
                // Mirroring flips X after rotation, so the order of these two steps matters.
                final float pointX = mirrored ? width - centerX : centerX;
                // Dividing by the post-swap size gives values in 0..1. The example above at
                // rotation 90 gives (960/1920, 540/1080) = (0.5, 0.5).
                final PointF pointF = new PointF(pointX / width, centerY / height);
                final m0_2 meteringPoint = new m0_2(pointF.x, pointF.y, 0.15f, null);
                final w_2.a_2 focusMeteringActionBuilder = new w_2.a_2(meteringPoint);
                final w_2 focusMeteringAction = new w_2(focusMeteringActionBuilder);
                sd.b_2 focusFuture = null;
                final w.f_2 camera = cameraFragment.imageAnalysis;
                if (camera != null) {
                    final CameraControl cameraControl = camera.e();
                    if (cameraControl != null) {
                        focusFuture = cameraControl.startFocusAndMetering(focusMeteringAction);
                    }
                }
                // The photo is taken from the focus callback, so the shutter waits for the focus
                // and metering result.
                if (focusFuture != null) {
                    final ScanResultCallback scanResultCallback = new ScanResultCallback(captureCallback);
                    final Executor executor = dd.d_2.e();
                    focusFuture.j(new com.google.common.util.concurrent.b_2.a_2<>(focusFuture, scanResultCallback), executor);
                }
                break;
            }
            case 2: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                t_2 properties = t_2.y_3;
                String eventName = l_2.w("android_", "scanning_cancelled");

                r3.a_2.a().i(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: scanning_cancelled, properties : " + properties + " ");
                // Cancelling discards every page taken so far and resets the current result, so
                // the screen goes back to its empty state.
                final ScanViewModel scanViewModel = cameraFragment.getScanViewModel();
                String clearedEventName = l_2.w("android_", "page_cleared");

                // The page_cleared event reuses the properties of the cancel event.
                r3.a_2.a().i(clearedEventName, new JSONObject(properties));

                Log.d("AnalyticsManagerLogging", "track: eventName: page_cleared, properties : " + properties + " ");
                scanViewModel.pages.clear();
                scanViewModel.notifyPagesChanged();
                cameraFragment.getScanViewModel().currentResult.j(null);
                break;
            }
            case 3: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                t_2 properties = t_2.y_3;
                String eventName = l_2.w("android_", "edit_pages_clicked");

                r3.a_2.a().i(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: edit_pages_clicked, properties : " + properties + " ");
                final NavController navController = NavHostFragment.findNavController(cameraFragment);
                l_2.k(navController, "NavHostFragment.findNavController(this)");
                // An empty Bundle is passed, so the crop screen receives no arguments from here.
                navController.navigate(R.id.action_cameraFragment_to_cropFragment, new Bundle());
                break;
            }
            case 4: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                // This branch only posts the done event and tracks no analytics.
                cameraFragment.getScanViewModel().doneEvent.j(true);
                break;
            }

            case 5: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                // This is the second tutorial step. Its button uses listener 6, which reaches the
                // default branch and stores the seen flag.
                cameraFragment.showTutorialDialog(R.string.crop_it_down_title, R.string.crop_it_down_description, R.string.done, R.drawable.ic_crop_it_down, new CameraClickListener(cameraFragment, 6));
                break;
            }

            default: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                // This is the last tutorial step. The flag written here stops the first step from
                // being posted again when the camera permission is next granted. apply() writes it
                // asynchronously.
                final SharedPreferences.Editor edit = cameraFragment.getCameraViewModel().preferences.sharedPreferences.edit();
                edit.putBoolean("SEEN_SCANNING_TUTORIALS", true);
                edit.apply();
                break;
            }
        }
    }
}
