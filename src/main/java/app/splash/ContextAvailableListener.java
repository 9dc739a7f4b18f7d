/*
 * Runs Hilt injection for the splash activity the first time a context becomes available. It casts
 * the activity's generated component to SplashReadyCallback and passes the activity to it.
 */
package app.splash;

import android.content.Context;

import com.belmerix.speechify2.screens.splash.SplashScreenActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

public class ContextAvailableListener implements OnContextAvailableListener {
    public final InjectedActivity host;

    public ContextAvailableListener(InjectedActivity hostActivity) {
        this.host = hostActivity;
    }

    @Override
    public void onContextAvailable(Context context) {
        InjectedActivity activity = this.host;
        // inject only once, on the first available context
        if (!activity.injected) {
            // The flag is set before injection runs, so a later context-available callback cannot
            // inject twice. The cast requires the host to be a SplashScreenActivity.
            activity.injected = true;
            ((SplashReadyCallback) activity.generatedComponent()).proceed((SplashScreenActivity) activity);
        }
    }
}
