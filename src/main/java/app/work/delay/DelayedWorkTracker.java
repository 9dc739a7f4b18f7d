/*
 * Holds the scheduler and clock used for delayed work, plus a map from string keys to runnables;
 * WorkScheduleRunnable reads the scheduler and tag from here.
 */
package app.work.delay;

import androidx.work.Clock;
import androidx.work.Logger;
import androidx.work.impl.Scheduler;

import java.util.HashMap;
import java.util.Map;


public class DelayedWorkTracker {

  public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");
  public final Scheduler scheduler;
  public final Clock clock;
  public final Map<String, Runnable> runnables;

  public DelayedWorkTracker(Scheduler scheduler, Clock clock) {
    this.scheduler = scheduler;
    this.clock = clock;
    runnables = new HashMap<>();
  }
}
