/*
 * Applies a torch request to a TorchControl. An inactive control resets torchState to 0 and fails
 * the completer. Otherwise the task records torchEnabled, calls camera.n, publishes 1 or 0, and
 * stores the completer as pendingCompleter.
 */
package app.camera;

import androidx.camera.core.CameraControl;

import app.camera.l_2;

/** Applies a torch request to the camera and keeps its completer until the result arrives. */
public final class TorchEnableTask implements Runnable {

    public final TorchControl torchControl;

    public final k0.b_2.a_2 completer;

    public final boolean enable;

    @Override
    public final void run() {
        TorchControl torchControl = this.torchControl;
        k0.b_2.a_2 completer = this.completer;
        if (!torchControl.isActive) {
            torchControl.setOrPostValue(torchControl.torchState, 0);
            completer.c(new CameraControl.OperationCanceledException("Camera is not active."));
        } else {
            torchControl.torchEnabled = enable;
            torchControl.camera.n(enable);
            torchControl.setOrPostValue(torchControl.torchState, enable ? 1 : 0);
            // Before the new completer replaces it, any earlier pending completer is passed to
            // l_2.a, so only the latest request stays pending.
            k0.b_2.a_2<Void> previousCompleter = torchControl.pendingCompleter;
            // Cancel previous completer
            if (previousCompleter != null) {
                l_2.a("There is a new enableTorch being set", previousCompleter);
            }
            torchControl.pendingCompleter = completer;
        }
    }

    public TorchEnableTask(TorchControl torchControl, k0.b_2.a_2 completer, boolean enable) {
        this.torchControl = torchControl;
        this.completer = completer;
        this.enable = enable;
    }
}
