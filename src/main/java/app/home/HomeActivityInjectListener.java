/*
 * Runs the one-time injection of a BaseHiltActivity: when a context becomes available and the
 * owner's injected flag is still clear, it sets the flag and passes the owner, cast to
 * HomeActivity, to the component's onHomeActivity.
 */
package app.home;

import android.content.Context;

import com.belmerix.speechify2.screens.home.HomeActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

/**
 * Listener to inject {@link BaseHiltActivity} when the {@link Context} becomes available.
 */
public class HomeActivityInjectListener implements OnContextAvailableListener {

  public final BaseHiltActivity owner;

  public HomeActivityInjectListener(BaseHiltActivity owner) {
    this.owner = owner;
  }

  @Override
  public void onContextAvailable(Context context) {
    if (!owner.injected) {
      owner.injected = true;
      ((HomeActivityListener) owner.generatedComponent()).onHomeActivity((HomeActivity) owner);
    }
  }
}
