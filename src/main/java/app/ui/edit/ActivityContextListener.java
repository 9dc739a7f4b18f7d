/*
 * Runs Hilt member injection for the edit-text activity the first time the activity reports an
 * available context, keeping its progress in the activity's injected flag.
 */
package app.ui.edit;

import android.content.Context;

import com.belmerix.speechify2.screens.edit.EditTextActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * A {@link b_2} that injects the activity once its context is available.
 */
public class ActivityContextListener implements OnContextAvailableListener {

  public final EditTextActivityBase activity;

  public ActivityContextListener(EditTextActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    EditTextActivityBase activity = this.activity;
    // Set before injecting, so a repeated context callback cannot inject twice.
    if (!activity.injected) {
      activity.injected = true;
      ((EditTextActivityInjector) activity.generatedComponent()).inject((EditTextActivity) activity);
    }
  }
}
