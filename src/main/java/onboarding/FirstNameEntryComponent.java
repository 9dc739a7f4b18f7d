/*
 * Declares the injection method that fills a FirstNameEntryFragment's dependencies.
 */
package onboarding;

import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment;

public interface FirstNameEntryComponent {
    void inject(FirstNameEntryFragment firstNameEntryFragment);
}
