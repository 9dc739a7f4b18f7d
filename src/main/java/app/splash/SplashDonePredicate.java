/*
 * Keep-on-screen condition for the system splash screen. It holds the splash while the activity's
 * dialogShown flag is false and releases it once the flag is raised.
 */
package app.splash;

import com.belmerix.speechify2.screens.splash.SplashScreenActivity;

import androidx.core.splashscreen.SplashScreen.KeepOnScreenCondition;

public final class SplashDonePredicate implements KeepOnScreenCondition {
    public final SplashScreenActivity activity;

    public SplashDonePredicate(SplashScreenActivity splashScreenActivity) {
        this.activity = splashScreenActivity;
    }

    @Override
    public final boolean shouldKeepOnScreen() {
        SplashScreenActivity splashScreenActivity = this.activity;
        // Polled by the splash-screen library; returning false lets the splash go.
        return !splashScreenActivity.dialogShown;
    }
}
