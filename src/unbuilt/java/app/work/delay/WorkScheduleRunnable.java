package app.work.delay;

import future.bridge.m_2;

import w2.o_2;

/**
 * Deferred scheduling step: when run, it logs and then passes the stored spec to the tracker's
 * scheduler.
 */
public class WorkScheduleRunnable implements Runnable {

  public final DelayedWorkTracker delayedWorkTracker;
  public final o_2 workSpec;

  public WorkScheduleRunnable(DelayedWorkTracker delayedWorkTracker,
      o_2 workSpec) {
    this.delayedWorkTracker = delayedWorkTracker;
    this.workSpec = workSpec;
  }

  @Override
  public void run() {
    m_2.c().a(DelayedWorkTracker.TAG, String.format("Scheduling work %s", workSpec.a));
    // Nothing is removed from the tracker's runnables map here.
    delayedWorkTracker.scheduler.schedule(workSpec);
  }
}
