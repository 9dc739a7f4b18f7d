/*
 * Reacts to LiveData updates for the camera screen, one observer per id: 0 takes the camera
 * permission result and starts binding the camera, 1 redraws the thumbnail, count and hint from
 * the page list, 2 adds a new scan result as a page, 3 opens the first tutorial dialog, and any
 * other id takes the flash mode. Each branch casts the incoming Object to the type its id expects,
 * so attaching an observer to LiveData of another type throws ClassCastException. Branches write
 * state back to CameraFragment: cameraMode, which CameraClickListener's torch branch reads, and
 * isCapturing.
 */
package app.camera.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.camera.CameraFragment;
import com.belmerix.speechify2.screens.scan.camera.CameraViewModel;

import com.belmerix.speechify2.databinding.FragmentCameraBinding;
import app.camera.device.DeviceCamera;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import com.amplitude.api.Amplitude;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.signature.ObjectKey;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Collections;
import java.util.Map;
import kotlin.collections.CollectionsKt;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class CameraLiveDataObserver implements Observer {
    public final int observerId;
    public final CameraFragment fragment;

    public CameraLiveDataObserver(final CameraFragment fragment, final int observerId) {
        this.observerId = observerId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object o) {
        // Java uses default only when no case label fits, so placing it first changes nothing: ids
        // 0 to 3 still reach their own cases.
        switch (this.observerId) {
            default: {
                final CameraFragment cameraFragment = this.fragment;
                final Integer it = (Integer) o;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(it, "it");
                cameraFragment.cameraMode = it;
                final int mode = it;
                // Mode 1 shows the flash-off icon and any other mode the flash-on icon; a null
                // value fails the check above before this.
                final int iconRes = (mode != 1) ? R.drawable.ic_baseline_flash_on_24 : R.drawable.ic_baseline_flash_off_24;
                final FragmentCameraBinding binding = cameraFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.toggleFlashButton.setImageResource(iconRes);
                break;
            }
            case 0: {
                final CameraFragment cameraFragment = this.fragment;
                final Boolean granted = (Boolean) o;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(granted, "granted");
                // A denial does nothing here: no camera is bound and the tutorial isn't offered.
                if (granted) {
                    // getActivity is null once the fragment is detached; binding is then skipped,
                    // but the tutorial check below still runs.
                    final FragmentActivity activity = cameraFragment.getActivity();
                    if (activity != null) {
                        final FragmentCameraBinding binding = cameraFragment.binding;
                        Intrinsics.checkNotNull(binding);
                        binding.toggleFlashButton.setEnabled(true);
                        final CameraBinder providerListener = new CameraBinder(cameraFragment);
                        // Either way the same CameraBinder runs, through the provider future's
                        // listener on the main thread or directly at once.
                        if (DeviceCamera.isPresent(activity)) {
                            // ProcessCameraProvider.getInstance obtains or initialises the shared
                            // CameraX instance; the provider future is stored on the fragment before
                            // the listener is attached.
                            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                                    ProcessCameraProvider.getInstance(activity);
                            cameraFragment.cameraProviderFuture = cameraProviderFuture;
                            final Executor mainExecutor = ContextCompat.getMainExecutor(activity);
                            cameraProviderFuture.addListener(providerListener, mainExecutor);
                        } else {
                            // No camera on this device (Robolectric has none): the binder falls back
                            // to the device camera's stand-in.
                            providerListener.run();
                        }
                    }
                    final CameraViewModel cameraViewModel = cameraFragment.getCameraViewModel();
                    // The tutorial is offered until CameraClickListener's default branch stores
                    // the flag as true; a missing key counts as not seen.
                    if (!cameraViewModel.preferences.sharedPreferences.getBoolean("SEEN_SCANNING_TUTORIALS", false)) {
                        cameraViewModel.showTutorialEvent.setValue(Boolean.TRUE);
                    }
                }
                break;
            }
            case 1: {
                final CameraFragment cameraFragment = this.fragment;
                final List pages = (List) o;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(pages, "it");
                // An empty list, for example after a cancel, hides both the thumbnail container
                // and the done button.
                if (pages.isEmpty()) {
                    final FragmentCameraBinding binding = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    final View lastImageContainer = binding.lastImageContainer;
                    Intrinsics.checkNotNullExpressionValue(lastImageContainer, "lastImageContainer");
                    lastImageContainer.setVisibility(View.GONE);
                    final View doneButton = binding.doneButton;
                    Intrinsics.checkNotNullExpressionValue(doneButton, "doneButton");
                    doneButton.setVisibility(View.GONE);
                }
                else {
                    // Glide keys its cache on the signature, here the file's modification time, so
                    // a file rewritten at the same path loads fresh instead of from cache.
                    final File imageFile = new File(((ScanViewModel.ScanPage) CollectionsKt.last(pages)).path);
                    final RequestBuilder<Drawable> request = Glide.with(cameraFragment)
                            .asDrawable().load(imageFile).signature(new ObjectKey(imageFile.lastModified()));
                    final FragmentCameraBinding binding = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    request.into((ImageButton) binding.lastImageImageView);
                    final FragmentCameraBinding binding2 = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.imageCountTextView.setText(formatCount(pages.size(), 9));
                }
                // This repeats the empty test; its branches set the count text and the container's
                // visibility in both cases.
                final ScanViewModel.ScanPage lastPage = (ScanViewModel.ScanPage) CollectionsKt.lastOrNull(pages);
                if (lastPage == null) {
                    final FragmentCameraBinding binding = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.imageCountTextView.setText("0");
                    final FragmentCameraBinding binding2 = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.lastImageContainer.setVisibility(View.GONE);
                }
                else {
                    final FragmentCameraBinding binding = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    binding.imageCountTextView.setText(formatCount(pages.size(), 9));
                    final FragmentCameraBinding binding2 = cameraFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    binding2.lastImageContainer.setVisibility(View.VISIBLE);
                    // A second load that only waits for the image and then re-enables capture through
                    // the fragment's listener (the last image is loaded twice).
                    final String path = lastPage.path;
                    // submit() loads without a view target, and the path signature keeps this
                    // load's cache key apart from the thumbnail's.
                    Glide.with(cameraFragment).asDrawable().load(path)
                            .signature(new ObjectKey(path))
                            .listener(cameraFragment.getNotifyImageAdded())
                            .submit();
                }
                int text;
                // isCapturing is assigned inside the condition: true when pages exist, which also
                // picks the scan-more hint over the point-your-camera hint.
                if (cameraFragment.isCapturing = !pages.isEmpty()) {
                    text = R.string.scan_more_pages;
                }
                else {
                    text = R.string.point_your_camera;
                }
                final FragmentCameraBinding binding = cameraFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.captureHintTextView.setText(text);
                break;
            }
            case 2: {
                final CameraFragment cameraFragment = this.fragment;
                final ScanViewModel.ScanPage result = (ScanViewModel.ScanPage) o;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                final ScanViewModel scanViewModel = cameraFragment.getScanViewModel();
                Intrinsics.checkNotNullExpressionValue(result, "result");
                // The page is added before the event is sent, so an exception from addPage also
                // skips the analytics call.
                scanViewModel.addPage(result);

                Map properties = Collections.emptyMap();
                String eventName = Intrinsics.stringPlus("android_", "scan_additional_page_added");

                Amplitude.getInstance().logEvent(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: scan_additional_page_added, properties : " + properties + " ");
                break;
            }
            case 3: {
                final CameraFragment cameraFragment = this.fragment;
                final Boolean shown = (Boolean) o;
                final int marker = CameraFragment.CLASS_MARKER;
                Intrinsics.checkNotNullParameter(cameraFragment, "this$0");
                // The emitted Boolean isn't read, so each emission opens the first dialog; its
                // button gets listener id 5, which shows the second page.
                cameraFragment.showTutorialDialog(R.string.find_your_light_title, R.string.find_your_light_description, R.string.next, R.drawable.ic_find_your_light, new CameraClickListener(cameraFragment, 5));
                break;
            }

        }
    }

    /**
     * The page count as shown on the thumbnail: the number itself up to max, "max+" above it
     * (app.util.StringUtils.formatCount, which the tree names but doesn't hold).
     */
    static String formatCount(final int count, final int max) {
        // With max 9: 9 gives "9", 12 gives "9+", and 0 gives "0".
        return count > max ? max + "+" : String.valueOf(count);
    }
}
