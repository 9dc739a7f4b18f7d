package app.work.delay;

import f.o_2;

import java.util.HashMap;
import java.util.Map;

import future.bridge.m_2;

public class DelayedWorkTracker {

  public static final String TAG = m_2.e("DelayedWorkTracker");
  public final WorkScheduler scheduler;
  public final o_2 clock;
  public final Map<String, Runnable> runnables;

  public DelayedWorkTracker(WorkScheduler scheduler, o_2 clock) {
    this.scheduler = scheduler;
    this.clock = clock;
    // A HashMap holds one runnable per key, so a second put with the same key replaces the first.
    runnables = new HashMap<>();
  }
}
