/*
 * Deferred Runnable that keeps one of four actions' arguments in generic slot fields and, when
 * run, casts them back according to kind. Kind 0 adds a latency sample to a logger's per-key
 * store. When the logger allows, it turns each group of samples into latency statistics and logs
 * one event per group. Kinds 1 and 3 work on screen tracking, and kind 2 forwards a user property
 * to an event recorder.
 */
package app.codec;

import android.os.Bundle;
import android.os.SystemClock;

import callbacks.LoggingCallback;
import logging.LatencyStatsBuilder;
import logging.LogEventBuilder;
import measurement.EventRecorder;
import measurement.MeasurementBridge;
import measurement.ScreenInfo;
import measurement.ScreenTracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs one of four deferred actions; {@code kind} tells which constructor created it.
 */
public final class DispatchTask implements Runnable {
    /**
     * Each constructor sets this to a value from 0 to 3. Run picks its branch from it, and each
     * branch expects the field types that the matching constructor stored.
     */
    public final int kind;
    /**
     * The meaning of the slot fields depends on kind: in kind 0, time holds a latency, and in the
     * other kinds it holds a timestamp.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final long time;
    public final Object target;

    /**
     * Kind 0 stores the logger, key, sample, latency and callback for the sampling branch of run.
     */
    public DispatchTask(MetricLogger logger, MetricKey key, Object sample, long latency, LoggingCallback callback) {
        kind = 0;
        first = logger;
        second = key;
        third = sample;
        time = latency;
        target = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    MetricLogger logger = (MetricLogger) first;
                    MetricKey threadKey = (MetricKey) second;
                    Object sample = third;
                    long latency = time;
                    LoggingCallback callback = (LoggingCallback) target;
                    // The store for a key is created on first use, so the get below finds one.
                    if (!logger.pendingLogs.containsKey(threadKey)) {
                        logger.pendingLogs.put(threadKey, new ArrayListMultimap<>());
                    }
                    SampleStore samples = logger.pendingLogs.get(threadKey);
                    samples.put(sample, latency);
                    // One clock reading is passed to the logging check and, when logging happens,
                    // becomes this key's new last-log time.
                    long now = SystemClock.elapsedRealtime();
                    if (logger.shouldLogEvent(threadKey, now)) {
                        logger.lastLogTimes.put(threadKey, now);
                        for (Object thread : samples.keySet()) {
                            // Each group's samples are copied and sorted in ascending order before
                            // percentiles are taken, so the stored values keep their own order.
                            ArrayList thisIterSamples = new ArrayList<>(samples.get(thread));
                            Collections.sort(thisIterSamples);
                            LatencyStatsBuilder statsBuilder = new LatencyStatsBuilder();
                            long sum = 0L;
                            for (Long num : (ArrayList<Long>) thisIterSamples) {
                                sum += num;
                            }
                            // The mean uses integer division, so samples 3, 4 and 6 give 13 / 3 =
                            // 4. Each statistic is masked with 0x7fffffffffffffff, which clears
                            // the sign bit.
                            statsBuilder.mean = Long.valueOf(sum / thisIterSamples.size()) & 0x7fffffffffffffffL;
                            statsBuilder.max = Long.valueOf(MetricLogger.percentile(thisIterSamples, 100.0)) & 0x7fffffffffffffffL;
                            statsBuilder.p75 = Long.valueOf(MetricLogger.percentile(thisIterSamples, 75.0)) & 0x7fffffffffffffffL;
                            statsBuilder.median = Long.valueOf(MetricLogger.percentile(thisIterSamples, 50.0)) & 0x7fffffffffffffffL;
                            statsBuilder.p25 = Long.valueOf(MetricLogger.percentile(thisIterSamples, 25.0)) & 0x7fffffffffffffffL;
                            statsBuilder.min = Long.valueOf(MetricLogger.percentile(thisIterSamples, 0.0)) & 0x7fffffffffffffffL;
                            LatencyStats stats = new LatencyStats(statsBuilder);
                            int numSamples = thisIterSamples.size();
                            com.google.mlkit.vision.text.internal.a_2 owner = (com.google.mlkit.vision.text.internal.a_2) callback.owner;
                            SampleKey sampleKey = (SampleKey) thread;
                            LogEventBuilder eventBuilder = new LogEventBuilder(5);
                            // The model type is TYPE_THICK when the owner's check returns true,
                            // otherwise TYPE_THIN.
                            eventBuilder.modelType = owner.g.d() ? ImageType.TYPE_THICK : ImageType.TYPE_THIN;
                            AggregatedLatencyBuilder latencyBuilder = new AggregatedLatencyBuilder(2);
                            // The sample count is masked to a non-negative int.
                            latencyBuilder.count = Integer.valueOf(numSamples).intValue() & 0x7fffffff;
                            latencyBuilder.key = sampleKey;
                            latencyBuilder.stats = stats;
                            eventBuilder.aggregatedLatency = new AggregatedLatency(latencyBuilder);
                            logger.logEventAsync(new LogRecordHolder(eventBuilder, 0), threadKey, logger.convertToMetricsModelVersion());
                        }
                        // Removing the key after logging drops every group for it, so the next
                        // sample starts a new store. If the check refuses, samples keep piling up.
                        logger.pendingLogs.remove(threadKey);
                    }
                    return;
                }
            case 1:
                // When first is null, updateScreen gets the screen name and null. Otherwise the
                // tracker must be initialized, and its screen name is replaced while the tracker's
                // lock is held.
                if ((String) first == null) {
                    ((MeasurementBridge) target).service.runtime.screenTracker().updateScreen((String) second, null);
                } else {
                    String value = (String) third;
                    ScreenTracker tracker = ((MeasurementBridge) target).service.runtime.screenTracker();
                    String screenName = (String) second;
                    tracker.checkInitialized();
                    synchronized (tracker) {
                        String previousName = tracker.screenName;
                        if (previousName != null) {
                            previousName.equals(screenName);
                        }
                        tracker.screenName = screenName;
                    }
                }
                return;
            // Passes origin, name, value and timestamp to the recorder in that order.
            case 2:
                ((EventRecorder) target).setUserProperty((String) first, (String) second, third, time);
                return;
            default:
                {
                    ScreenTracker tracker = (ScreenTracker) target;
                    Bundle params = (Bundle) first;
                    ScreenInfo screenInfo = (ScreenInfo) second;
                    ScreenInfo otherScreenInfo = (ScreenInfo) third;
                    long timestampMillis = time;
                    // Both keys are removed from the caller's own Bundle, not from a copy, before
                    // it becomes the parameters of the screen_view event.
                    params.remove("screen_name");
                    params.remove("screen_class");
                    tracker.logScreenView(screenInfo, otherScreenInfo, timestampMillis, true, tracker.host.utils().createEventParams(null, "screen_view", params, null, false));
                    return;
                }
        }
    }

    /**
     * Kind 1 puts the id, screen name and value into first, second and third.
     */
    public DispatchTask(MeasurementBridge bridge, String id, String screenName, String value, long timestamp) {
        kind = 1;
        target = bridge;
        first = id;
        second = screenName;
        third = value;
        time = timestamp;
    }

    public DispatchTask(EventRecorder recorder, String origin, String name, Object value, long timestamp) {
        kind = 2;
        target = recorder;
        first = origin;
        second = name;
        third = value;
        time = timestamp;
    }

    /**
     * Kind 3: the target is the tracker that logs the screen view.
     */
    public DispatchTask(ScreenTracker tracker, Bundle params, ScreenInfo screenInfo, ScreenInfo otherScreenInfo, long timestamp) {
        kind = 3;
        target = tracker;
        first = params;
        second = screenInfo;
        third = otherScreenInfo;
        time = timestamp;
    }
}
