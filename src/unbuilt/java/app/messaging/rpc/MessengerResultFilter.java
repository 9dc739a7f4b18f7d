/*
 * Passes a Bundle result on through d_2.e. If the bundle carries the "google.messenger" key, it
 * passes null instead.
 */
package app.messaging.rpc;

import android.os.Bundle;

public final class MessengerResultFilter implements com.google.android.gms.tasks.b_2 {
  public static final MessengerResultFilter INSTANCE = new MessengerResultFilter();

  @Override
  public com.google.android.gms.tasks.c_2 c(Object result) {
    Bundle bundle = (Bundle) result;
    int requestCount = RequestRegistry.requestCount;
    // A null bundle skips the key check and is passed on unchanged, as null.
    if (bundle != null && bundle.containsKey("google.messenger"))
      return com.google.android.gms.tasks.d_2.e(null);
    return com.google.android.gms.tasks.d_2.e(bundle);
  }
}
