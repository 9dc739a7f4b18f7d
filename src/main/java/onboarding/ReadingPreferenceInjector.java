/*
 * Declares the injection method for a ReadingPreferenceFragment's dependencies.
 */
package onboarding;

import com.belmerix.speechify2.screens.onboarding.ReadingPreferenceFragment;

public interface ReadingPreferenceInjector {
    void inject(ReadingPreferenceFragment fragment);
}
