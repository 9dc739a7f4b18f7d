/*
 * Completion listener bound to one pending request. When the task finishes, it removes the request
 * id from the registry's pending map and cancels that request's scheduled timeout.
 */
package app.messaging.rpc;

import java.util.concurrent.ScheduledFuture;

import callback.TaskCompletionListener;

public final class PendingRequestCanceller implements TaskCompletionListener {
  public final RequestRegistry registry;
  public final String requestId;
  public final ScheduledFuture timeoutFuture;

  public PendingRequestCanceller(RequestRegistry registry, String requestId, ScheduledFuture timeoutFuture) {
    this.registry = registry;
    this.requestId = requestId;
    this.timeoutFuture = timeoutFuture;
  }

  // Drops the finished request from the registry and cancels its timeout.
  @Override
  public void onComplete(com.google.android.gms.tasks.c_2 task) {
    // The removal runs while holding the pendingRequests object's own monitor.
    synchronized (registry.pendingRequests) {
      registry.pendingRequests.remove(requestId);
    }
    // With false, a timeout task that is already running finishes instead of being interrupted. A
    // future that is already done or cancelled is left as it is.
    timeoutFuture.cancel(false);
  }
}
