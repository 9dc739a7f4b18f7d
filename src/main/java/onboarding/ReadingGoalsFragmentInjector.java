/*
 * Declares the injection call that HiltReadingGoalsFragmentBase makes on its component.
 */
package onboarding;

import com.belmerix.speechify2.screens.onboarding.ReadingGoalsFragment;

public interface ReadingGoalsFragmentInjector {
    void injectReadingGoalsFragment(ReadingGoalsFragment fragment);
}
