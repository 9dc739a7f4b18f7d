package app.camera.ui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.b1_2;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.belmerix.speechify2.R;
import com.belmerix.speechify2.screens.scan.ScanViewModel;
import com.belmerix.speechify2.screens.scan.camera.CameraFragment;
import com.belmerix.speechify2.screens.scan.camera.CameraViewModel;

import app.databinding.CameraBinding;
import app.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.json.JSONObject;

import y.l_2;

/**
 * Observes the camera screen's live data; observerId picks the branch, and any id without its own
 * case is treated as the camera mode.
 */
public final class CameraLiveDataObserver implements Observer {
    public final int observerId;
    public final CameraFragment fragment;

    public CameraLiveDataObserver(final CameraFragment fragment, final int observerId) {
        this.observerId = observerId;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(final Object o) {
        switch (this.observerId) {
            default: {
                final CameraFragment cameraFragment = this.fragment;
                final Integer it = (Integer) o;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                l_2.m(it, "it");
                // The mode is stored for the flash click handler. Mode 1 shows the flash-off icon,
                // and every other value shows flash-on.
                cameraFragment.cameraMode = it;
                final int mode = it;
                final int iconRes = (mode != 1) ? R.drawable.ic_baseline_flash_on_24 : R.drawable.ic_baseline_flash_off_24;
                final CameraBinding binding = cameraFragment.binding;
                l_2.l(binding);
                ((ImageButton) binding.flashButton).setImageResource(iconRes);
                break;
            }
            case 0: {
                final CameraFragment cameraFragment = this.fragment;
                final Boolean granted = (Boolean) o;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                l_2.m(granted, "granted");
                // Nothing is set up until permission is granted, and a denial leaves the flash
                // button in its current state.
                if (granted) {
                    final FragmentActivity activity = cameraFragment.getActivity();
                    // The camera is only bound while an activity is attached. The tutorial check
                    // below still runs without one.
                    if (activity != null) {
                        final CameraBinding binding = cameraFragment.binding;
                        l_2.l(binding);
                        ((ImageButton) binding.flashButton).setEnabled(true);
                        final androidx.camera.lifecycle.b_2 providerInstance = androidx.camera.lifecycle.b_2.c;
                        sd.b_2 cameraXFuture;
                        // Obtain or initialize the shared CameraX instance
                        synchronized (w.s_2.m) {
                            final boolean alreadyConfigured = w.s_2.o != null;
                            cameraXFuture = w.s_2.c();
                            if (cameraXFuture.isDone()) {
                                try {
                                    cameraXFuture.get();
                                }
                                catch (InterruptedException ex) {
                                    throw new RuntimeException("Unexpected thread interrupt. Should not be possible since future is already complete.", ex);
                                }
                                catch (ExecutionException ex) {
                                    w.s_2.f();
                                    cameraXFuture = null;
                                }
                            }
                            if (cameraXFuture == null) {
                                // A configuration is installed only when none exists. Once set, it
                                // stays for the life of the process in the code shown here.
                                if (!alreadyConfigured) {
                                    final w.t_2.b_2 configProvider = w.s_2.b(activity);
                                    if (configProvider == null) {
                                        throw new IllegalStateException("CameraX is not configured properly. The most likely cause is you did not include a default implementation in your build such as 'camera-camera2'.");
                                    }
                                    ed.m0_2.g(w.s_2.o == null, "CameraX has already been configured. To use a different configuration, shutdown() must be called.");
                                    w.s_2.o = configProvider;
                                    final Integer minLogLevel = configProvider.getCameraXConfig().d(w.t_2.x_3, null);
                                    if (minLogLevel != null) {
                                        w.l0_2.a = minLogLevel;
                                    }
                                }
                                w.s_2.d(activity);
                                cameraXFuture = w.s_2.c();
                            }
                        }
                        final w.c0_2 providerMapper = w.c0_2.c;
                        final Executor executor = dd.d_2.e();
                        final a0.e_2 transform = new a0.e_2(providerMapper);
                        final a0.b_2 cameraProviderFuture = new a0.b_2<>(transform, cameraXFuture);
                        // The provider future completes once setup completes, and it is stored on
                        // the fragment before the listener is attached.
                        cameraXFuture.j(cameraProviderFuture, executor);
                        cameraFragment.cameraProviderFuture = cameraProviderFuture;
                        final b1_2 providerListener = new b1_2(cameraFragment);
                        final Executor mainExecutor = w0.a_2.c(activity);
                        // The listener runs on the activity's main executor, because it touches
                        // views.
                        cameraProviderFuture.y.j(providerListener, mainExecutor);
                    }
                    final CameraViewModel cameraViewModel = cameraFragment.getCameraViewModel();
                    // The first tutorial step is posted only until the click handler's default
                    // branch stores the seen flag.
                    if (!cameraViewModel.preferences.sharedPreferences.getBoolean("SEEN_SCANNING_TUTORIALS", false)) {
                        cameraViewModel.showTutorialEvent.j(Boolean.TRUE);
                    }
                }
                break;
            }
            case 1: {
                final CameraFragment cameraFragment = this.fragment;
                final List pages = (List) o;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                l_2.m(pages, "it");
                // With no pages, the thumbnail card and done button are hidden.
                if (pages.isEmpty()) {
                    final CameraBinding binding = cameraFragment.binding;
                    l_2.l(binding);
                    final View lastImageContainer = (CardView) binding.lastImageContainer;
                    l_2.m(lastImageContainer, "lastImageContainer");
                    lastImageContainer.setVisibility(8);
                    final View doneButton = binding.doneButton;
                    l_2.m(doneButton, "doneButton");
                    doneButton.setVisibility(8);
                }
                else {
                    final File imageFile = new File(((ScanViewModel.ScanPage) gk.q_2.s0(pages)).path);
                    final com.bumptech.glide.g_2<Drawable> request = (com.bumptech.glide.g_2) com.bumptech.glide.b_2.c(cameraFragment.getContext())
                            .g(cameraFragment).a().D(imageFile).o(new t4.b_2(imageFile.lastModified()));
                    final CameraBinding binding = cameraFragment.binding;
                    l_2.l(binding);
                    request.B((ImageButton) binding.lastImageButton);
                    final CameraBinding binding2 = cameraFragment.binding;
                    l_2.l(binding2);
                    binding2.pageCountText.setText(StringUtils.formatCount(pages.size(), 9));
                }
                // A null last page resets the count to "0" and hides the card. Otherwise the count
                // is written again and the card is shown.
                final ScanViewModel.ScanPage lastPage = (ScanViewModel.ScanPage) gk.q_2.u0(pages);
                if (lastPage == null) {
                    final CameraBinding binding = cameraFragment.binding;
                    l_2.l(binding);
                    binding.pageCountText.setText("0");
                    final CameraBinding binding2 = cameraFragment.binding;
                    l_2.l(binding2);
                    ((CardView) binding2.lastImageContainer).setVisibility(8);
                }
                else {
                    final CameraBinding binding = cameraFragment.binding;
                    l_2.l(binding);
                    binding.pageCountText.setText(StringUtils.formatCount(pages.size(), 9));
                    final CameraBinding binding2 = cameraFragment.binding;
                    l_2.l(binding2);
                    ((CardView) binding2.lastImageContainer).setVisibility(0);
                    final com.bumptech.glide.h_2 requestManager = com.bumptech.glide.b_2.c(cameraFragment.getContext()).g(cameraFragment);
                    final String path = lastPage.path;
                    final com.bumptech.glide.g_2 request = ((com.bumptech.glide.g_2) requestManager.a().D(path)
                            .o(new t4.b_2(lastPage.path))).C(cameraFragment.imageLoadListener);
                    final q4.e_2 target = new q4.e_2<>(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    request.A(target, target, request, u4.e_2.b);
                }
                int text;
                // This is an assignment, not a comparison: isCapturing becomes true exactly when
                // at least one page exists, and the hint follows it.
                if (cameraFragment.isCapturing = !pages.isEmpty()) {
                    text = R.string.scan_more_pages;
                }
                else {
                    text = R.string.point_your_camera;
                }
                final CameraBinding binding = cameraFragment.binding;
                l_2.l(binding);
                binding.hintText.setText(text);
                break;
            }
            case 2: {
                final CameraFragment cameraFragment = this.fragment;
                final ScanViewModel.ScanPage result = (ScanViewModel.ScanPage) o;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                final ScanViewModel scanViewModel = cameraFragment.getScanViewModel();
                l_2.m(result, "result");
                // The page is added before the event is tracked, so the pages observer refreshes
                // even if tracking fails.
                scanViewModel.addPage(result);

                gk.t_2 properties = gk.t_2.y_3;
                String eventName = l_2.w("android_", "scan_additional_page_added");

                r3.a_2.a().i(eventName, new JSONObject(properties));

                // Simple console logging for debug
                Log.d("AnalyticsManagerLogging", "track: eventName: scan_additional_page_added, properties : " + properties + " ");
                break;
            }
            case 3: {
                final CameraFragment cameraFragment = this.fragment;
                final Boolean shown = (Boolean) o;
                final int marker = CameraFragment.CLASS_MARKER;
                l_2.n(cameraFragment, "this$0");
                // This is the first tutorial step. Its button opens the second step through
                // listener 5.
                cameraFragment.showTutorialDialog(R.string.find_your_light_title, R.string.find_your_light_description, R.string.next, R.drawable.ic_find_your_light, new CameraClickListener(cameraFragment, 5));
                break;
            }

        }
    }
}
