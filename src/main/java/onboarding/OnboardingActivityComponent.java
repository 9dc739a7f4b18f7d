/*
 * Declares the injection method for an OnboardingActivity's dependencies.
 */
package onboarding;

import com.belmerix.speechify2.screens.onboarding.OnboardingActivity;

public interface OnboardingActivityComponent {
    void inject(OnboardingActivity onboardingActivity);
}
