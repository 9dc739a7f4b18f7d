/*
 * Declares the injection method for a WelcomeFragment's dependencies.
 */
package onboarding;

import com.belmerix.speechify2.screens.onboarding.WelcomeFragment;

public interface WelcomeInjector {
    void inject(WelcomeFragment fragment);
}
