/*
 * On a task failure, copies the timestamp captured at construction into the owning
 * TimestampStore's atomic lastTimestamp; the exception itself is not inspected.
 */
package app.codec;

import com.google.android.gms.tasks.OnFailureListener;

public final class ExceptionLoggingListener implements OnFailureListener {
  public final TimestampStore owner;
  
  public final long timestamp;

  public ExceptionLoggingListener(TimestampStore owner, long timestamp) {
    this.owner = owner;
    this.timestamp = timestamp;
  }

  @Override
  public final void onFailure(Exception paramException) {
    TimestampStore timestampStore = this.owner;
    long l = this.timestamp;
    timestampStore.lastTimestamp.set(l);
  }
}
