/*
 * AppEventListener that forwards each event to its child listeners. The list holds one
 * LogEventSender when the config is enabled and is empty otherwise.
 */
package app.encoding;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class CompositeListener implements AppEventListener {
  public final List<AppEventListener> children;
  public CompositeListener(Context context, AbstractConfig config) {
    this.children = new ArrayList<AppEventListener>();
    if (config.isEnabled())
      this.children.add(new LogEventSender(context, config));
  }
  @Override
  public void onEvent(androidx.appcompat.widget.l_2 event) {
    // Children are called in insertion order. With a disabled config this loop does nothing.
    for (AppEventListener listener : children)
      listener.onEvent(event);
  }
}
