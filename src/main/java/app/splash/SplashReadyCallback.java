package app.splash;

import com.belmerix.speechify2.screens.splash.SplashScreenActivity;

/** Implemented by the generated component to inject the splash activity. */
public interface SplashReadyCallback {
    /**
     * Called at most once per activity, from ContextAvailableListener.
     */
    void proceed(SplashScreenActivity activity);
}
