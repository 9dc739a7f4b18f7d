/*
 * Injects an OnboardingActivity once its context becomes available, using the Hilt component that
 * its HiltActivityBase owner builds.
 */
package onboarding;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.belmerix.speechify2.screens.onboarding.OnboardingActivity;

public class ActivityContextListener implements OnContextAvailableListener {

    public final HiltActivityBase owner;

    public ActivityContextListener(HiltActivityBase activity) {
        owner = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        // The owner's injected flag is checked and set first, so repeat callbacks skip injection;
        // the casts require an OnboardingActivity owner and an OnboardingActivityComponent.
        if (!owner.injected) {
            owner.injected = true;
            OnboardingActivityComponent component = (OnboardingActivityComponent) owner.generatedComponent();
            component.inject((OnboardingActivity) owner);
        }
    }
}
