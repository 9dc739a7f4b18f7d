package app.ui.edit;

import android.content.Context;

import com.belmerix.speechify2.screens.edit.EditTextActivity;

import c.b_2;

/**
 * A {@link b_2} that injects the activity once its context is available.
 */
public class ActivityContextListener implements b_2 {

  public final EditTextActivityBase activity;

  public ActivityContextListener(EditTextActivityBase activity) {
    this.activity = activity;
  }

  @Override
  public void a(Context context) {
    EditTextActivityBase activity = this.activity;
    // The flag keeps injection to a single run even if the context callback fires again.
    if (!activity.injected) {
      activity.injected = true;
      ((EditTextActivityInjector) activity.e()).inject((EditTextActivity) activity);
    }
  }
}
