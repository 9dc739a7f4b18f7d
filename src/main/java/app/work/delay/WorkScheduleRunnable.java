/*
 * When run, logs the work spec's id under the tracker's tag and passes the spec to the tracker's
 * scheduler; it does no delay or timing of its own.
 */
package app.work.delay;

import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

public class WorkScheduleRunnable implements Runnable {

  public final DelayedWorkTracker delayedWorkTracker;
  public final WorkSpec workSpec;

  public WorkScheduleRunnable(DelayedWorkTracker delayedWorkTracker,
      WorkSpec workSpec) {
    this.delayedWorkTracker = delayedWorkTracker;
    this.workSpec = workSpec;
  }

  @Override
  public void run() {
    Logger.get().debug(DelayedWorkTracker.TAG, String.format("Scheduling work %s", workSpec.id));
    delayedWorkTracker.scheduler.schedule(workSpec);
  }
}
