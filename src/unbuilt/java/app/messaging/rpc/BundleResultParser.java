package app.messaging.rpc;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

/**
 * Turns a finished task into its Bundle result, or into an IOException when q() is false.
 */
public final class BundleResultParser implements com.google.android.gms.tasks.a_2 {
  public static final BundleResultParser INSTANCE = new BundleResultParser();

  @Override
  public Object n(com.google.android.gms.tasks.c_2 task) throws IOException {
    if (task.q()) return (Bundle) task.m();
    if (Log.isLoggable("Rpc", Log.DEBUG)) {
      String msg = String.valueOf(task.l());
      // The initial capacity of 22 is the length of "Error making request: ".
      Log.d("Rpc", new StringBuilder(msg.length() + 22).append("Error making request: ").append(msg).toString());
    }
    // The message is always "SERVICE_NOT_AVAILABLE", and the value of l() is kept as the cause.
    throw new IOException("SERVICE_NOT_AVAILABLE", task.l());
  }
}
