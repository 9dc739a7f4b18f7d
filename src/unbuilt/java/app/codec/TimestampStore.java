package app.codec;

import android.content.Context;

import internal.TelemetryClient;
import internal.TelemetryOptions;
import telemetry.TelemetryClientImpl;

import java.util.concurrent.atomic.AtomicLong;

public final class TimestampStore {

  public final TelemetryClient storage;

  /**
   * Stays at -1 until a timestamp is stored, for example by ExceptionLoggingListener.
   */
  public final AtomicLong lastTimestamp = new AtomicLong(-1L);

  public TimestampStore(Context context, String name) {
    TelemetryOptions logger = TelemetryOptions.defaultOptions;
    // The client always uses the fixed "mlkit:vision" options.
    TelemetryOptions logger2 = new TelemetryOptions("mlkit:vision");
    storage = new TelemetryClientImpl(context, logger2);
  }
}
