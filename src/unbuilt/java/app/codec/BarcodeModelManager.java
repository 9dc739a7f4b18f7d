/*
 * Tracks one model's version and throttles its event logging. The constructor schedules a
 * StringCallable for the model name and an OptionsCallable for the settings on the shared
 * TaskScheduler. It stores DynamiteModule.b's result only when the model name appears in the
 * one-pair module-name map, otherwise -1. getModelVersion takes the first task's m() value when
 * q() holds and otherwise asks VersionRegistry. shouldLogEvent gates repeat logs per MetricKey
 * using lastLogTimes, and logEventAsync hands the record to a LogEventRunnable on the background
 * executor.
 */
package app.codec;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import common.AppInfo;
import common.AppSettings;
import common.BackgroundExecutor;
import common.TaskScheduler;
import internal.VersionRegistry;
import lambdas.OptionsCallable;
import lambdas.StringCallable;
import logging.LogEventRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class BarcodeModelManager {
  public static final ImmutableMap<String, String> moduleNameMap;
  public static StringSource<String> moduleNameSource;
  public final String appCheckToken;
  public final String packageName;
  public final TaskConsumer logger;
  public final String modelName;
  public final com.google.android.gms.tasks.c_2<String> remoteVersionTask;
  public final com.google.android.gms.tasks.c_2<String> localVersionTask;
  public final AppSettings optionsProvider;
  public final Map<MetricKey, Long> lastLogTimes = new HashMap<>();
  public final Map<MetricKey, ValueMultimap<Object, Long>> pendingLogs = new HashMap<>();
  public final int dynamiteModuleVersion;

  static {
    // Flat array alternating keys and values; it holds one pair, and both entries are null-checked
    // before the map is built.
    Object[] keyValues = {"optional-module-barcode", "com.google.android.gms.vision.barcode"};
    Objects.requireNonNull(keyValues[0]);
    Objects.requireNonNull(keyValues[1]);
    moduleNameMap = new RegularImmutableMap<>(keyValues, 1);
  }

  public BarcodeModelManager(Context context, AppSettings options, TaskConsumer logger, String modelName) {
    packageName = context.getPackageName();
    appCheckToken = AppInfo.of(context);
    optionsProvider = options;
    this.logger = logger;
    this.modelName = modelName;
    remoteVersionTask = TaskScheduler.getInstance().schedule(new StringCallable(modelName, 2));
    TaskScheduler helper = TaskScheduler.getInstance();
    localVersionTask = helper.schedule(new OptionsCallable(options, 2));
    ImmutableMap<String, String> map = moduleNameMap;
    // Model names outside the map get -1 without calling DynamiteModule.
    dynamiteModuleVersion = (map.get(modelName) != null) ? DynamiteModule.b(context, map.get(modelName)) : -1;
  }

  // Value at the given percentile of an already sorted list.
  public static long percentile(List<Long> values, double percentile) {
    // Index is ceil(p / 100 * size) - 1, floored at 0: ten values at p = 90 give ceil(9.0) - 1 =
    // 8, the ninth value, and p = 0 gives index 0. An empty list throws IndexOutOfBoundsException.
    return values.get(Math.max((int)Math.ceil(percentile / 100.0D * values.size()) - 1, 0)).longValue();
  }

  public final void logEventAsync(LogRecordHolder logRecord, MetricKey metricKey, String modelVersion) {
    Object obj = TaskScheduler.lock;
    BackgroundExecutor.INSTANCE.execute(new LogEventRunnable(this, logRecord, metricKey, modelVersion));
  }

  public final String getModelVersion() {
    if (remoteVersionTask.q()) {
      return remoteVersionTask.m();
    }
    return VersionRegistry.instance.versionOf(modelName);
  }

  // A key is logged again only once 30 seconds have passed since its last log.
  public final boolean shouldLogEvent(MetricKey metricKey, long currentTime) {
    // An unseen key returns true. Otherwise the gap must strictly exceed 30,000 ms: a last log at
    // 1,000 with now at 31,000 is rejected, while 31,001 passes. This method only reads
    // lastLogTimes and records no time.
    if (this.lastLogTimes.get(metricKey) == null) {
      return true;
    }
    return currentTime - this.lastLogTimes.get(metricKey).longValue() > TimeUnit.SECONDS.toMillis(30L);
  }
}
