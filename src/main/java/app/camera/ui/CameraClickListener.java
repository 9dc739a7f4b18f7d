/*
 * Handles the camera screen's button clicks, with actionId choosing the action: 0 toggles the
 * torch, 1 focuses on the preview's center and then takes a photo, 2 cancels the scan and clears
 * its pages, 3 opens page editing, 4 signals done, and 5 and any other id step through the
 * scanning tutorial. Branches 0 to 3 first send an Amplitude event and write a debug Logcat line,
 * then act on the CameraFragment the listener was built with. The torch branch reads the
 * cameraMode that CameraLiveDataObserver writes. The tutorial chain starts from that observer's
 * dialog, passes through id 5 and ends at the id 6 default, which stores the seen flag.
 */
package app.camera.ui;

import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;

import androidx.camera.core.CameraControl;
import androidx.camera.core.ImageCapture;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.belmerix.speechify2.databinding.FragmentCameraBinding;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.camera.CameraFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.SurfaceOrientedMeteringPointFactory;

import com.amplitude.api.Amplitude;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.Collections;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * One instance is made per button and its id never changes afterwards, so a listener always
 * performs the same action.
 */
public final class CameraClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick; ids 0 to 5 have their own branches, and every other value,
     * such as the 6 used for the last tutorial button, falls to the default.
     */
    public final int actionId;
    /**
     * The screen acted on; every branch reads its binding, view models or camera through it.
     */
    public final CameraFragment fragment;

    public CameraClickListener(final CameraFragment fragment, final int actionId) {
        this.actionId = actionId;
        // Both branches store the same fragment, so any id is accepted here and is only
        // interpreted in onClick.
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
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                // cameraMode 0 turns the torch on and any other mode, such as 1, turns it off. The
                // click itself doesn't write cameraMode; it changes when CameraLiveDataObserver's
                // default branch receives a new value.
                if (cameraFragment.cameraMode == 0) {
                    enabled = true;
                }
                final boolean enabled2 = enabled;

                // Create properties map and track event with JSON
                Map properties = MapsKt.mapOf(
                        new Pair<>("enabled", Boolean.valueOf(enabled2))
                );
                // The sent name carries the prefix, giving android_camera_flash_toggle, while the
                // debug line prints the bare name.
                String eventName = Intrinsics.stringPlus("android_", "camera_flash_toggle");

                Amplitude.getInstance().logEvent(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: camera_flash_toggle, properties : " + properties + " ");

                final Camera imageAnalysis = cameraFragment.imageAnalysis;
                // Before a camera is bound, imageAnalysis is null and the torch request is
                // skipped, though the event has already been sent.
                if (imageAnalysis != null) {
                    final CameraControl cameraControl = imageAnalysis.getCameraControl();
                    if (cameraControl != null) {
                        cameraControl.enableTorch(enabled);
                    }
                }
                break;
            }
            case 1: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                Map properties = Collections.emptyMap();
                String eventName = Intrinsics.stringPlus("android_", "take_photo");

                Amplitude.getInstance().logEvent(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: take_photo, properties : " + properties + " ");
                final ImageCapture.OutputFileOptions outputFileOptions;
                final File file;
                // Locale.ROOT keeps the digits ASCII on every device. A 24-hour clock with
                // milliseconds keeps two photos from sharing a name, so a later one never overwrites an earlier one.
                final File photoFile = file = new File(cameraFragment.getScanViewModel().outputDirectory, Intrinsics.stringPlus(new SimpleDateFormat("dd-MM-yyyy HH:mm ss SSS", Locale.ROOT).format(System.currentTimeMillis()), ".jpg"));
                // The options and photoFile are handed to CaptureCallback below; the photo is only
                // taken when that callback is invoked, right away or after focusing.
                outputFileOptions = new ImageCapture.OutputFileOptions.Builder(file).build();
                final FragmentCameraBinding binding = cameraFragment.binding;
                Intrinsics.checkNotNull(binding);
                // The UI is locked before the capture starts: progress shows half done, and
                // take-picture and done are disabled so a second tap can't start an overlapping
                // capture. Intrinsics.checkNotNull throws if the binding is null.
                binding.progressBar.setProgress(50);
                final FragmentCameraBinding binding2 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.takePictureButton.setEnabled(false);
                final FragmentCameraBinding binding3 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.progressBar.setVisibility(View.VISIBLE);
                final FragmentCameraBinding binding4 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding4);
                binding4.doneButton.setEnabled(false);
                cameraFragment.getCameraViewModel().startCapture();
                final CaptureCallback captureCallback = new CaptureCallback(cameraFragment, outputFileOptions, photoFile);
                final Camera imageAnalysis = cameraFragment.imageAnalysis;
                CameraInfo cameraInfo;
                if (imageAnalysis == null) {
                    cameraInfo = null;
                } else {
                    cameraInfo = imageAnalysis.getCameraInfo();
                }
                // Without camera info there is no lens or sensor rotation to map a focus point
                // with, so the photo is taken unfocused right away.
                if (cameraInfo == null) {
                    captureCallback.invoke();
                    return;
                }
                final FragmentCameraBinding binding5 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding5);
                final float previewX = binding5.cameraXPreview.getX();
                final FragmentCameraBinding binding6 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding6);
                // The center in the parent's coordinates is the position plus half the size;
                // getWidth() / 2 is integer division, so an odd width of 1081 adds 540.
                float centerX = previewX + binding6.cameraXPreview.getWidth() / 2;
                final FragmentCameraBinding binding7 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding7);
                final float previewY = binding7.cameraXPreview.getY();
                final FragmentCameraBinding binding8 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding8);
                float centerY = previewY + binding8.cameraXPreview.getHeight() / 2;
                final FragmentCameraBinding binding9 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding9);
                // getDisplay returns null while the preview isn't attached to a window; the
                // rotation lookup below then throws, and the catch leaves rotation at 0.
                final Display display = binding9.cameraXPreview.getDisplay();
                final FragmentCameraBinding binding10 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding10);
                float width = binding10.cameraXPreview.getWidth();
                final FragmentCameraBinding binding11 = cameraFragment.binding;
                Intrinsics.checkNotNull(binding11);
                float height = binding11.cameraXPreview.getHeight();

                // A lens facing of 0 means the image is mirrored
                Integer lensFacing;
                lensFacing = cameraInfo.getLensFacing();
                final boolean mirrored = lensFacing != null && lensFacing.intValue() == 0;

                int rotation = 0;
                try {
                    // For a mirrored lens the sensor rotation is reversed: 270 becomes 90, 90
                    // becomes 270, and 0 stays 0 because 360 % 360 is 0.
                    final int sensorRotation = cameraInfo.getSensorRotationDegrees(display.getRotation());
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
                // Each rotation then flips the axes it reverses: 90 flips y, 180 flips both, 270
                // flips x, and 0 or any other value leaves the point alone. Continuing the 90
                // example, y becomes 1080 - 540 = 540, so the point stays 960,540.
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
                // A mirrored lens flips x once more. Dividing by the size normalises the point to
                // 0..1, here 960 / 1920 = 0.5 and 540 / 1080 = 0.5.
                final float pointX = mirrored ? width - centerX : centerX;
                final PointF pointF = new PointF(pointX / width, centerY / height);
                // With a 1 by 1 factory the normalised point is used as it is; 0.15 is the
                // metering region's size as a fraction of the surface.
                final MeteringPoint meteringPoint = new SurfaceOrientedMeteringPointFactory(1f, 1f).createPoint(pointF.x, pointF.y, 0.15f);
                final FocusMeteringAction.Builder focusMeteringActionBuilder = new FocusMeteringAction.Builder(meteringPoint);
                final FocusMeteringAction focusMeteringAction = focusMeteringActionBuilder.build();
                ListenableFuture<FocusMeteringResult> focusFuture = null;
                final Camera camera = cameraFragment.imageAnalysis;
                if (camera != null) {
                    final CameraControl cameraControl = camera.getCameraControl();
                    if (cameraControl != null) {
                        focusFuture = cameraControl.startFocusAndMetering(focusMeteringAction);
                    }
                }
                // Guava calls ScanResultCallback when the focus future completes, whether it
                // succeeds or fails, and directExecutor runs it on the thread that completes the
                // future. The capture is left to that callback, which holds captureCallback.
                if (focusFuture != null) {
                    final ScanResultCallback scanResultCallback = new ScanResultCallback(captureCallback);
                    final Executor executor = MoreExecutors.directExecutor();
                    Futures.addCallback(focusFuture, scanResultCallback, executor);
                } else {
                    // Without a camera control there is nothing to focus with either: the photo is
                    // taken at once rather than leaving the button disabled.
                    captureCallback.invoke();
                }
                break;
            }
            case 2: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                Map properties = Collections.emptyMap();
                String eventName = Intrinsics.stringPlus("android_", "scanning_cancelled");

                Amplitude.getInstance().logEvent(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: scanning_cancelled, properties : " + properties + " ");
                // Two events go out here, scanning_cancelled and page_cleared, both with the same
                // empty properties.
                final ScanViewModel scanViewModel = cameraFragment.getScanViewModel();
                String clearedEventName = Intrinsics.stringPlus("android_", "page_cleared");

                Amplitude.getInstance().logEvent(clearedEventName, new JSONObject(properties));

                Log.d("AnalyticsManagerLogging", "track: eventName: page_cleared, properties : " + properties + " ");
                // The list is emptied in place and notifyPagesChanged is called after it, so
                // whatever it informs sees zero pages; the current result is cleared last.
                scanViewModel.pages.clear();
                scanViewModel.notifyPagesChanged();
                cameraFragment.getScanViewModel().currentResult.setValue(null);
                break;
            }
            case 3: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");

                // Create properties map and track event with JSON
                Map properties = Collections.emptyMap();
                String eventName = Intrinsics.stringPlus("android_", "edit_pages_clicked");

                Amplitude.getInstance().logEvent(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: edit_pages_clicked, properties : " + properties + " ");
                // findNavController throws if the fragment isn't inside a NavHostFragment; the
                // crop screen is opened with an empty argument bundle.
                final NavController navController = NavHostFragment.findNavController(cameraFragment);
                Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                navController.navigate(R.id.action_cameraFragment_to_cropFragment, new Bundle());
                break;
            }
            case 4: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                // Only posts true to doneEvent, with no analytics event; what follows is up to
                // observers of that LiveData.
                cameraFragment.getScanViewModel().doneEvent.setValue(true);
                break;
            }

            case 5: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                // Second tutorial page; its button gets a listener with id 6, which lands in the
                // default branch and ends the chain.
                cameraFragment.showTutorialDialog(R.string.crop_it_down_title, R.string.crop_it_down_description, R.string.done, R.drawable.ic_crop_it_down, new CameraClickListener(cameraFragment, 6));
                break;
            }

            default: {
                final CameraFragment cameraFragment = this.fragment;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                // Marks the tutorials as seen; CameraLiveDataObserver's permission branch checks
                // this flag before posting showTutorialEvent. apply() saves asynchronously and
                // reports no failure.
                final SharedPreferences.Editor edit = cameraFragment.getCameraViewModel().preferences.sharedPreferences.edit();
                edit.putBoolean("SEEN_SCANNING_TUTORIALS", true);
                edit.apply();
                break;
            }
        }
    }
}
