package app.messaging.rpc;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Turns a finished task into its Bundle result, or into an IOException when it failed.
 */
public final class BundleResultParser implements com.google.android.gms.tasks.Continuation<Object, Bundle> {
  public static final BundleResultParser INSTANCE = new BundleResultParser();

  @Override
  public Bundle then(com.google.android.gms.tasks.Task<Object> task) throws IOException {
    if (task.isSuccessful()) return (Bundle) task.getResult();
    if (Log.isLoggable("Rpc", Log.DEBUG)) {
      String msg = String.valueOf(task.getException());
      // The initial capacity of 22 is the length of "Error making request: ".
      Log.d("Rpc", new StringBuilder(msg.length() + 22).append("Error making request: ").append(msg).toString());
    }
    // The message is always "SERVICE_NOT_AVAILABLE", and the task's exception is kept as the cause.
    throw new IOException("SERVICE_NOT_AVAILABLE", task.getException());
  }
}
