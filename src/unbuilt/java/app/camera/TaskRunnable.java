/*
 * Packs many different deferred actions into one Runnable. Each constructor records a fixed type
 * code together with the object to act on and its argument, and run() switches on that code to
 * cast both back and do the action. Short actions run inline in the switch; longer ones go to
 * private static helpers. These cover camera release, image capture and save, surface cleanup,
 * player updates and scrolling a text editor to a saved offset. One chain feeds itself:
 * copyToDestination posts a new type 12 task, which later runs notifySaved.
 */
package app.camera;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.Layout;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.f_2$b;
import androidx.camera.core.f_2$c;
import androidx.camera.core.impl.DeferrableSurface;
import androidx.camera.view.PreviewView$a;
import androidx.fragment.app.strictmode.Violation;

import com.belmerix.speechify2.screens.edit.EditTextFragment;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;

import java.io.File;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.RejectedExecutionException;

import app.longtext.EditPagesAdapter;
import check.ViewFinder;
import concurrent.Completer;
import core.Logger;
import core.ObservedValue;
import core.StateObservable;
import databinding.FragmentEditTextBinding;
import future.CameraFuture;
import futures.Futures;
import impl.CaptureCallback;
import impl.Observable;
import playback.PlaylistTimeline;

public final class TaskRunnable implements Runnable{

        /**
         * Fixed by whichever constructor ran, from 0 to 29; run() treats any code not matched by
         * cases 0 to 28 as type 29.
         */
        public final int type;
        /**
         * Stored as Object and cast back in run(), so each constructor's parameter types must
         * match the casts in its case.
         */
        public final Object target;
        public final Object payload;

        /**
         * Type 0: run() hands the batch to the saver's submitRequests.
         */
        public TaskRunnable(@NonNull ImageSaver target, @NonNull List batch) {
            type = 0;
            this.target = target;
            payload = batch;
        }

        /**
         * Type 1: run() removes this callback from the saver's callback set.
         */
        public TaskRunnable(@NonNull ImageSaver target, @NonNull CaptureCallback captureCallback) {
            type = 1;
            this.target = target;
            payload =  captureCallback;
        }

        /**
         * Type 2: run() reports the failure to the callback's onCaptureFailed.
         */
        public TaskRunnable(@NonNull CaptureCallback target, @NonNull androidx.camera.core.impl.h_2 captureFailure) {
            type = 2;
            this.target = target;
            payload = captureFailure;
        }

        /**
         * Type 3: run() reports the result to the callback's onCaptureCompleted.
         */
        public TaskRunnable(@NonNull CaptureCallback target, @NonNull androidx.camera.core.impl.c_2 captureInfo) {
            type = 3;
            this.target = target;
            payload = captureInfo;
        }

        /**
         * Type 4: run() offers the result to every listener of the dispatcher.
         */
        public  TaskRunnable(@NonNull ImageSaver.ResultDispatcher target, @NonNull TotalCaptureResult totalCaptureResult) {
            type = 4;
            this.target = target;
            payload = totalCaptureResult;
        }

        public TaskRunnable(@NonNull androidx.camera.core.impl.b0_2.c_2 target, @NonNull androidx.camera.core.impl.b0_2 sessionConfig) {
            type = 5;
            this.target = target;
            payload = sessionConfig;
        }

        /**
         * Type 6: run() releases both the surface and its texture.
         */
        public TaskRunnable(@NonNull Surface target, @NonNull SurfaceTexture surfaceTexture) {
            type = 6;
            this.target = target;
            payload = surfaceTexture;
        }

        /**
         * Type 7: run() calls release(), whose outcome is delivered through the resolver.
         */
        public TaskRunnable(@NonNull CameraStateMachine target, @NonNull Completer.Resolver completer) {
            type = 7;
            this.target = target;
            payload = completer;
        }

        public TaskRunnable(@NonNull ObservedValue  target, @NonNull Observable.Observer callback) {
            type = 8;
            this.target = target;
            payload = callback;
        }


        public TaskRunnable(@NonNull androidx.camera.core.f_2 target, @NonNull androidx.camera.core.f_2.l_2 imagePair) {
            type = 9;
            this.target = target;
            payload = imagePair;
        }

        public TaskRunnable(@NonNull androidx.camera.core.f_2.i_2 target, @NonNull androidx.camera.core.l_2 image) {
            type = 10;
            this.target = target;
            payload = image;
        }

        public TaskRunnable(@NonNull androidx.camera.core.m_2 target, @NonNull File workingFile) {
            type = 11;
            this.target = target;
            payload = workingFile;
        }

        /**
         * Type 12: the Uri may be null, as copyToDestination passes null after a file save.
         */
        public TaskRunnable(@NonNull androidx.camera.core.m_2 target, Uri saveLocation) {
            type = 12;
            this.target = target;
            payload = saveLocation;
        }


        public TaskRunnable(@NonNull androidx.camera.core.n_2 target, @NonNull Observable.Observer callback) {
            type = 13;
            this.target = target;
            payload = callback;
        }

        public TaskRunnable(@NonNull androidx.camera.core.o_2.d_2 target, @NonNull androidx.camera.core.q_2 surfaceRequest) {
            type =14;
            this.target = target;
            payload = surfaceRequest;
        }


        public TaskRunnable(@NonNull StateObservable.Forwarder target, @NonNull Observable.Observer callback) {
            type = 15;
            this.target = target;
            payload = callback;
        }


        public TaskRunnable(@NonNull androidx.camera.core.impl.n_2 target, @NonNull androidx.camera.core.impl.m_2 stateChangeCallbackWrapper) {
            type = 16;
            this.target = target;
            payload = stateChangeCallbackWrapper;
        }

        /**
         * Type 17: the string is only used as stack trace text in the error log of
         * monitorTermination.
         */
        public TaskRunnable(@NonNull DeferrableSurface target, @NonNull String carrierString) {
            type = 17;
            this.target = target;
            payload = carrierString;
        }

        public TaskRunnable(PreviewView$a target, androidx.camera.core.q_2 surfaceRequest) {
            type = 18;
            this.target = target;
            payload = surfaceRequest;
        }

        public TaskRunnable(androidx.camera.view.d_2 target, androidx.camera.core.q_2 surfaceRequest) {
            type = 19;
            this.target = target;
            payload = surfaceRequest;
        }

        public TaskRunnable(androidx.camera.view.e_2 target, androidx.camera.core.q_2 surfaceRequest) {
            type = 20;
            this.target = target;
            payload = surfaceRequest;
        }

        public TaskRunnable(androidx.constraintlayout.motion.widget.i_2 target, View[] partialDrawnViews) {
            type = 21;
            this.target = target;
            payload = partialDrawnViews;
        }

        public TaskRunnable(@NonNull androidx.fragment.app.strictmode.a_2.c_2 target, @NonNull Violation violation) {
            type = 22;
            this.target = target;
            payload = violation;
        }

        /**
         * Type 23: the target string names where the violation happened and ends up in the log
         * line before the violation is thrown.
         */
        public TaskRunnable(String target, @NonNull Violation violation) {
            type = 23;
            this.target = target;
            payload = violation;
        }

        public TaskRunnable(EditTextFragment target, EditPagesAdapter.PagePosition pagePosition) {
            type = 24;
            this.target = target;
            payload = pagePosition;
        }

        /**
         * Type 25: run() marks the job finished.
         */
        public TaskRunnable(@NonNull JobInfoSchedulerService target, @NonNull JobParameters jobParameters) {
            type = 25;
            this.target = target;
            payload = jobParameters;
        }

        public TaskRunnable(com.google.android.exoplayer2.l_2 target, com.google.android.exoplayer2.n_2.d_2 params) {
            type = 26;
            this.target = target;
            payload = params;
        }

        public TaskRunnable(com.google.android.exoplayer2.n_2 target, com.google.android.exoplayer2.z_2 event) {
            type = 27;
            this.target = target;
            payload = event;
        }

        public TaskRunnable(com.google.android.exoplayer2.audio.c_2.a_2 target, String output) {
            type = 28;
            this.target = target;
            payload = output;
        }

        /**
         * Type 29 has no case of its own and is handled by the default branch of run().
         */
        public TaskRunnable(@NonNull DefaultDrmSessionManager.d_2 target, @NonNull com.google.android.exoplayer2.o_2 format) {
            type = 29;
            this.target = target;
            payload = format;
        }

        @Override
        public final void run() {
            // Each case ends with return, or throws, so no case falls through into the next.
            switch(type) {
                case 0: ((ImageSaver) target).submitRequests((List) payload);return;
                case 1: {
                    // The callback is removed from both the callbacks and the executors
                    // collections, so the two stay in step.
                    ImageSaver.CallbackSet callbackSet = ((ImageSaver) target).callbackSet;
                    CaptureCallback captureCallback = (CaptureCallback) payload;
                    callbackSet.callbacks.remove(captureCallback);
                    callbackSet.executors.remove(captureCallback);
                    return;
                }
                case 2: ((CaptureCallback) target).onCaptureFailed((androidx.camera.core.impl.h_2) payload);return;
                case 3: ((CaptureCallback) target).onCaptureCompleted((androidx.camera.core.impl.c_2) payload); return;
                case 4: {
                    ImageSaver.ResultDispatcher dispatcher = (ImageSaver.ResultDispatcher) target;
                    TotalCaptureResult result = (TotalCaptureResult) payload;
                    // Listeners that return true from onResult are collected and removed only
                    // after the loop, so the collection is never changed while it is being
                    // iterated. For example, with three listeners where only the second returns
                    // true, just the second is removed and the others wait for later results.
                    HashSet<ImageSaver.ResultListener> finished = new HashSet<>();
                    for (ImageSaver.ResultListener listener : dispatcher.listeners) {
                        if (listener.onResult(result)) {
                            finished.add(listener);
                        }
                    }
                    // removeAll is skipped when no listener finished.
                    if (!finished.isEmpty()) {
                        dispatcher.listeners.removeAll(finished);
                    }
                    return;
                }
                // Type 5 always reports the session config with the
                // SESSION_ERROR_SURFACE_NEEDS_RESET error.
                case 5: ((androidx.camera.core.impl.b0_2.c_2) target).a((androidx.camera.core.impl.b0_2) payload, androidx.camera.core.impl.b0_2.e_2.SESSION_ERROR_SURFACE_NEEDS_RESET);return;
                case 6: ((Surface) target).release();((SurfaceTexture) payload).release();return;
                case 7: release((CameraStateMachine) target, (Completer.Resolver) payload); return;
                // The observer receives the observed value itself, not a copy of its contents.
                case 8: ((Observable.Observer) payload).onUpdate((ObservedValue) target);return;
                case 9: failNotBound((androidx.camera.core.f_2) target, (androidx.camera.core.f_2.l_2) payload);return;
                case 10: startSave((androidx.camera.core.f_2.i_2) target, (androidx.camera.core.l_2) payload);return;
                case 11: copyToDestination((androidx.camera.core.m_2) target, (File) payload);return;
                case 12: notifySaved((androidx.camera.core.m_2) target, (Uri) payload); return;
                case 13: ((Observable.Observer) payload).onUpdate((androidx.camera.core.n_2) target); return;
                case 14: ((androidx.camera.core.o_2.d_2) target).a((androidx.camera.core.q_2) payload);return;
                // The observer is handed the forwarder's enclosing instance rather than the
                // forwarder.
                case 15: ((Observable.Observer) payload).onUpdate(((StateObservable.Forwarder) target).this$0);return;
                case 16: {
                    androidx.camera.core.impl.n_2 observable = (androidx.camera.core.impl.n_2) target;
                    androidx.camera.core.impl.m_2 wrapper = (androidx.camera.core.impl.m_2) payload;
                    // The removal and the emptiness check happen under the lock held in a, so no
                    // other thread can add to c in between. Only when the last wrapper leaves does
                    // the code call a(null) on e and clear e and d; e must then be non-null or
                    // requireNonNull throws.
                    synchronized (observable.a) {
                        observable.c.remove(wrapper);
                        if (observable.c.isEmpty()) {
                            Objects.requireNonNull(observable.e);
                            observable.e.a(null);
                            observable.e = null;
                            observable.d = null;
                        }
                    }
                    return;
                }
                case 17: monitorTermination((DeferrableSurface) target, (String) payload);return;
                case 18: ((PreviewView$a) ((PreviewView$a) target).this$0.F).a((androidx.camera.core.q_2) payload);return;
                case 19: {
                    androidx.camera.core.q_2 surfaceRequest = (androidx.camera.core.q_2) payload;
                    androidx.camera.view.d_2.b_2 surfaceCallback = ((androidx.camera.view.d_2) target).f;
                    // a() runs before the new request and its size are stored, and B is reset to
                    // false. When b() returns false, the holder is fixed to the requested width
                    // and height and the callback waits for the new surface.
                    surfaceCallback.a();
                    surfaceCallback.z = surfaceRequest;
                    Size targetSize = surfaceRequest.a;
                    surfaceCallback.y = targetSize;
                    surfaceCallback.B = false;
                    if (!surfaceCallback.b()) {
                        Logger.debug("SurfaceViewImpl", "Wait for new Surface creation.", null);
                        surfaceCallback.this$0.e.getHolder().setFixedSize(targetSize.getWidth(), targetSize.getHeight());
                    }
                    return;
                }
                case 20: {
                    androidx.camera.view.e_2 textureView = (androidx.camera.view.e_2) target;
                    androidx.camera.core.q_2 surfaceRequest = (androidx.camera.core.q_2) payload;
                    androidx.camera.core.q_2 currentRequest = textureView.h;
                    // The stored request is cleared only when it is the same instance being
                    // handled, so a newer request set in the meantime is kept.
                    if (currentRequest != null && currentRequest == surfaceRequest) {
                        textureView.h = null;
                        textureView.g = null;
                    }
                    androidx.camera.view.c_2.a_2 listener = textureView.l;
                    // The listener is called at most once, because the field is cleared right
                    // after the call.
                    if (listener != null) {
                        ((SurfaceListener) listener).a();
                        textureView.l = null;
                    }
                    return;
                }
                case 21: {
                    androidx.constraintlayout.motion.widget.i_2 helper = (androidx.constraintlayout.motion.widget.i_2) target;
                    View[] views = (View[]) payload;
                    // A tag key of -1 disables that step: a p key stamps each view with the
                    // current nanoTime, and a q key clears that tag on each view.
                    if (helper.p != -1) {
                        for (View view : views) {
                            view.setTag(helper.p, Long.valueOf(System.nanoTime()));
                        }
                    }
                    if (helper.q != -1) {
                        for (View view : views) {
                            view.setTag(helper.q, null);
                        }
                    }
                    return;
                }
                case 22: ((androidx.fragment.app.strictmode.a_2.c_2) target).b.a((Violation) payload);return;
                case 23: {
                    Violation violation = (Violation) payload;
                    // Logs first and then throws the violation from run(), so the error leaves
                    // through the executing thread.
                    Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (String) target, violation);
                    throw violation;
                }
                case 24: scrollToPosition((EditTextFragment) target, (EditPagesAdapter.PagePosition) payload);return;
                // Passing false to jobFinished tells the job scheduler not to reschedule the job.
                case 25: ((JobService) (JobInfoSchedulerService) target).jobFinished((JobParameters) payload, false); return;
                case 26:
                    com.google.android.exoplayer2.n_2.d_2 params = (com.google.android.exoplayer2.n_2.d_2) payload;
                    com.google.android.exoplayer2.l_2 mediaController = (com.google.android.exoplayer2.l_2) target;
                    // w is lowered by c, and the rest only runs once it reaches zero. For example,
                    // with w at 2 and two updates with c of 1 each, only the second update goes on
                    // to rebuild state.
                    mediaController.w -= params.c;
                    // The flags d and f decide whether x (together with y) and z take new values
                    // from this update.
                    if (params.d) {
                        mediaController.x = params.e;
                        mediaController.y = true;
                    }
                    if (params.f) {
                        mediaController.z = params.g;
                    }
                    if (mediaController.w == 0) {
                        com.google.android.exoplayer2.i0_2 pendingTimeline = params.b.timeline;
                        // F and G are reset only when the current timeline's s() is false and the
                        // pending timeline's s() is true.
                        if (!mediaController.E.timeline.s() && pendingTimeline.s()) {
                            mediaController.F = -1;
                            mediaController.G = 0L;
                        }
                        // The pending timeline must have exactly as many parts as l has entries,
                        // and each part is assigned to the entry at the same index.
                        if (!pendingTimeline.s()) {
                            List timelines = Arrays.asList(((PlaylistTimeline) pendingTimeline).timelines);
                            com.google.android.exoplayer2.util.a_2.d(timelines.size() == mediaController.l.size());
                            for (int i2 = 0; i2 < timelines.size(); i2++) {
                                mediaController.l.get(i2).b = (com.google.android.exoplayer2.i0_2) timelines.get(i2);
                            }
                        }
                        long positionDiscontinuityPositionUs = -9223372036854775807L;
                        boolean isSameModePeriod;
                        // When y is set, a discontinuity is flagged if the period id or the
                        // requested position differs from the current state. The position is then
                        // taken directly when the pending timeline's s() is true or the period is
                        // an ad, and through u0 otherwise.
                        if (mediaController.y) {
                            boolean windowNeedsResetWithPositionDiscontinuity =
                                    !params.b.periodId.equals(mediaController.E.periodId)
                                            || params.b.requestedPositionUs != mediaController.E.positionUs;
                            isSameModePeriod = windowNeedsResetWithPositionDiscontinuity;
                            if (isSameModePeriod) {
                                if (pendingTimeline.s() || params.b.periodId.isAd()) {
                                    positionDiscontinuityPositionUs = params.b.requestedPositionUs;
                                } else {
                                    positionDiscontinuityPositionUs =
                                            mediaController.u0(
                                                    pendingTimeline,
                                                    params.b.periodId,
                                                    params.b.requestedPositionUs);
                                }
                            }
                        } else {
                            isSameModePeriod = false;
                        }
                        // y is cleared before B0, so the next batch must set it again.
                        mediaController.y = false;
                        boolean initialDiscontinuity = false;
                        mediaController.B0(
                                params.b,
                                1,
                                mediaController.z,
                                initialDiscontinuity,
                                isSameModePeriod,
                                mediaController.x,
                                positionDiscontinuityPositionUs,
                                -1
                        );
                    }
                    return;
                case 27: {
                    com.google.android.exoplayer2.n_2 internalPlayer = (com.google.android.exoplayer2.n_2) target;
                    try {
                        // A checked ExoPlaybackException cannot leave run(), so it is logged and
                        // rethrown wrapped in a RuntimeException.
                        internalPlayer.d((com.google.android.exoplayer2.z_2) payload);
                        return;
                    } catch (ExoPlaybackException e) {
                        com.google.android.exoplayer2.util.b_2.b("ExoPlayerImplInternal",
                                "Unexpected error delivering message on external thread.", e);
                        throw new RuntimeException(e);
                    }
                }
                // Forwards the string to E on the object held in b.
                case 28: ((com.google.android.exoplayer2.audio.c_2.a_2) target).b.E((String) payload);return;
                default: {
                    DefaultDrmSessionManager.d_2 preacquiredReference = (DefaultDrmSessionManager.d_2) target;
                    com.google.android.exoplayer2.o_2 format = (com.google.android.exoplayer2.o_2) payload;
                    DefaultDrmSessionManager defaultDrmSessionManager = preacquiredReference.this$0;
                    // Acquisition happens only when p is non-zero and A is false. The looper in t
                    // must be set, the result goes into z, and the reference is added to n.
                    if (defaultDrmSessionManager.p != 0 && !preacquiredReference.A) {
                        Looper looper = defaultDrmSessionManager.t;
                        Objects.requireNonNull(looper);
                        preacquiredReference.z = defaultDrmSessionManager.e(looper, preacquiredReference.y, format, false);
                        preacquiredReference.this$0.n.add(preacquiredReference);
                    }
                    return;
                }
            }
        }

        private static void release(final CameraStateMachine target, final Completer.Resolver completer) {
            final CameraStateMachine.CameraState finalState = CameraStateMachine.CameraState.RELEASING;

            // The release future is created once and reused by repeated release calls. A machine
            // that is already RELEASED gets an already completed future instead of a new
            // CameraTask.
            if (target.releaseFuture == null) {
                if(target.state != CameraStateMachine.CameraState.RELEASED ){
                    target.releaseFuture = Completer.getFuture(new CameraTask(target, 0));
                } else {
                    target.releaseFuture = Futures.immediate(null);
                }
            }
            final CameraFuture cameraFuture = target.releaseFuture;
            boolean currentSessionReleased = false;
            // Branches on the enum's ordinal, so changing the order of the CameraState constants
            // changes which branch each state takes.
            switch(target.state.ordinal()) {
                case 6: // Fall through
                case 5: // Fall through
                case 4: // Fall through
                case 2:
                    // The state becomes RELEASING whether or not the cancel succeeded.
                    // finishRelease runs here only when cancel returned true; otherwise this call
                    // does not finish the release.
                    currentSessionReleased = target.reopenCallback.cancel();
                    target.setState(finalState);
                    if (currentSessionReleased) {
                        ViewFinder.checkState(target.canRelease(), null);
                        target.finishRelease();
                    }
                    break;
                case 3:
                    // The state is set before closeCamera(false), so the close runs with the
                    // machine already marked RELEASING.
                    target.setState(finalState);
                    target.closeCamera(false);
                    break;
                case 0: // Fall through
                case 1:
                    // Both states require that no camera device is held; the release then finishes
                    // immediately after the canRelease check.
                    ViewFinder.checkState(target.cameraDevice == null, null);
                    target.setState(finalState);
                    ViewFinder.checkState(target.canRelease(), null);
                    target.finishRelease();
                    break;
                default:
                    // Any other state leaves the state unchanged and only logs.
                    target.debugLog("release() ignored due to being in state: " + target.state, null);
                    break;
            }
            // The completer is linked to the shared future in every branch, including the ignored
            // one, so each caller waits on the same release.
            Futures.propagate(cameraFuture, completer);
        }


      /**
       * Does not attempt a capture; it fails the pending request with error code 4 and a message
       * naming the target.
       */
      private static void failNotBound(@NonNull androidx.camera.core.f_2 target, @NonNull androidx.camera.core.f_2.l_2 imagePair) {
          final ImageCaptureException e =
                new ImageCaptureException(
                        4,
                        "Not bound to a valid Camera ["
                                + target
                                + "]",
                        null);
        ((f_2$c) imagePair).val$d.b(e);
    }

    /**
     * Builds a saver from the image, the request's fields and image.w0().d(), then runs it on the
     * executor in n of the request's outer object rather than on the current thread.
     */
    private static void startSave(@NonNull androidx.camera.core.f_2.i_2 target, @NonNull androidx.camera.core.l_2 image )  {
        final f_2$c imageCaptureRequest = (f_2$c) target.e;
        final androidx.camera.core.m_2 imageSaver = new androidx.camera.core.m_2(
                image,
                imageCaptureRequest.val$a,
                image.w0().d(),
                imageCaptureRequest.val$b,
                imageCaptureRequest.this$0.G,
                imageCaptureRequest.val$c
        );
        imageCaptureRequest.this$0.n.execute(imageSaver);
    }

    /**
     * saveError starts as FILE_IO_FAILED and becomes null only on a success path, so any path that
     * fails or throws reports an error. The working file is deleted in finally in every case,
     * which does nothing after a successful rename because the file is then already gone.
     */
    private static void copyToDestination(@NonNull androidx.camera.core.m_2 imageSaver, @NonNull File workingFile) {
        String errorMessage = null;
        androidx.camera.core.m_2.b_2 saveError = androidx.camera.core.m_2.b_2.FILE_IO_FAILED;
        Exception exception = null;
        Objects.requireNonNull(workingFile);

        try {
            // Keeps the IOException handler reachable for the compiler.
            if (false) {
                throw (IOException) null;
            }
            Objects.requireNonNull(imageSaver.A);
            Objects.requireNonNull(imageSaver.A);
            // Redirect temporary file to intended destination.
            File saveFile = imageSaver.A.a;
            // A null destination file is treated as success, and the working file is then just
            // deleted.
            if (saveFile != null) {
                // An existing destination is deleted first, because File.renameTo may fail when
                // the target exists.
                if (saveFile.exists()) {
                    saveFile.delete();
                }

                if (!workingFile.renameTo(saveFile)) {
                    errorMessage = "Failed to rename file.";
                } else {
                    errorMessage = null;
                    saveError = null;
                }
            } else {
                errorMessage = null;
                saveError = null;
            }
        } catch (IOException | IllegalArgumentException e) {
            errorMessage = "Failed to write destination file.";
            exception = e;
        } finally {
            workingFile.delete();
        }

        // On failure the saver is called with the error, the message and any caught exception. On
        // success a type 12 task with a null Uri is posted to executor B.
        if (saveError != null) {
            // Error during save
            imageSaver.a(saveError, errorMessage, exception);
        } else {
            // Save successful
            try {
                imageSaver.B.execute(new TaskRunnable(imageSaver, (Uri) null));
            } catch (RejectedExecutionException e) {
                // If the executor rejects the task, the saved callback is never called; the
                // rejection is only logged.
                Logger.error("ImageSaver",
                        "Application executor rejected executing OnImageSavedCallback.onImageSaved callback. Skipping.",
                        null);
            }
        }

    }

        /**
         * Wraps the Uri, which is null for saves to a file, in an output result and passes it to
         * the callback through its val$a field.
         */
        private static void notifySaved(@NonNull androidx.camera.core.m_2 imageSaver, Uri saveUri) {
                    androidx.camera.core.m_2.a_2 callback = imageSaver.C;
                final androidx.camera.core.f_2.o_2 outputFileResult = new androidx.camera.core.f_2.o_2(saveUri);
                    ((f_2$b) callback).val$a.a(outputFileResult);

        }

        /**
         * get() blocks the calling thread until the future in e completes. Only a normal
         * completion decrements the counter in h and records it together with g.
         */
        private static void monitorTermination(@NonNull DeferrableSurface target, @NonNull String carrierString) {

            try {
                // Waits until the surface is terminated, then records the termination.
                target.e.get();
                target.f("Surface terminated", DeferrableSurface.h.decrementAndGet(), DeferrableSurface.g.get());
            } catch (final Exception e) {
                Logger.error(
                                "DeferrableSurface",
                                "Unexpected surface termination for "
                                        + target
                                        + "\nStack Trace:\n"
                                        + carrierString, null);
                // The exception is built under the lock in a, so the values of c and b in its
                // message are read together.
                synchronized (target.a) {
                    throw new IllegalArgumentException(
                            String.format(
                                    "DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                    target, target.c, target.b),
                            e);
                }
            }
        }

        /**
         * Does nothing when the page's view holder is not laid out, leaving scrolledToPosition as
         * it was. When the holder exists but its layout is null, the flag is still set without any
         * scroll.
         */
        private static void scrollToPosition(EditTextFragment fragment, EditPagesAdapter.PagePosition pagePosition) {
            FragmentEditTextBinding binding = fragment.binding;
            Objects.requireNonNull(binding);
            EditPagesAdapter.PageViewHolder holder =
                    (EditPagesAdapter.PageViewHolder) binding.recyclerView.G(pagePosition.pageIndex);
            if (holder != null) {
                Layout layout = ((AppCompatEditText) holder.binding.editText).getLayout();
                if (layout != null) {
                    // Turns the overall offset into an offset inside the page; for example,
                    // currentOffset 1250 with page start 1000 gives 250.
                    int offsetInPage = fragment.currentOffset - pagePosition.startOffset;
                    ((AppCompatEditText) holder.binding.editText).requestFocus();
                    BreakIterator wordInstance = BreakIterator.getWordInstance(Locale.US);
                    wordInstance.setText(String.valueOf(((AppCompatEditText) holder.binding.editText).getText()));
                    // following returns the next word boundary after the offset, or
                    // BreakIterator.DONE (-1) when there is none. The selection is moved only when
                    // the result lies in the range from 0 to below the text length.
                    int following = wordInstance.following(offsetInPage);
                    Editable text = ((AppCompatEditText) holder.binding.editText).getText();
                    if ((text == null ? 0 : text.length()) > following && following >= 0) {
                        ((AppCompatEditText) holder.binding.editText).setSelection(following);
                    }
                    int lineForOffset = layout.getLineForOffset(fragment.currentOffset - pagePosition.startOffset);
                    Rect rect = new Rect();
                    layout.getLineBounds(lineForOffset, rect);
                    int lineTop = ((AppCompatEditText) holder.binding.editText).getTop() + rect.top;
                    FragmentEditTextBinding heightBinding = fragment.binding;
                    Objects.requireNonNull(heightBinding);
                    // The line's top is measured from the top of the list. Subtracting the list
                    // height scrolls just far enough to bring the line to the bottom edge; for
                    // example, a line top of 1800 and a height of 1200 scrolls down by 600, and a
                    // negative result scrolls up.
                    int scrollDistance = lineTop - heightBinding.recyclerView.getHeight();
                    FragmentEditTextBinding scrollBinding = fragment.binding;
                    Objects.requireNonNull(scrollBinding);
                    scrollBinding.recyclerView.scrollBy(0, scrollDistance);
                }
                // Set once a holder is found, even when the layout was null and nothing was
                // scrolled.
                fragment.scrolledToPosition = true;
            }
        }


}
