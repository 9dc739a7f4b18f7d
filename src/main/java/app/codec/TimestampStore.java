/*
 * Pairs a telemetry logging client, created from options whose API is mlkit:vision, with an atomic
 * last timestamp that starts at -1 and is written by ExceptionLoggingListener when a task fails.
 */
package app.codec;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import java.util.concurrent.atomic.AtomicLong;

public final class TimestampStore {

  public final TelemetryLoggingClient storage;

  public final AtomicLong lastTimestamp = new AtomicLong(-1L);

  public TimestampStore(Context context, String name) {
    TelemetryLoggingOptions logger = TelemetryLoggingOptions.zaa;
    TelemetryLoggingOptions logger2 = TelemetryLoggingOptions.builder().setApi("mlkit:vision").build();
    storage = TelemetryLogging.getClient(context, logger2);
  }
}
