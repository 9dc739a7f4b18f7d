package onboarding;

import com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment;

/** HiltListeningExperienceBase casts its component to this to inject ListeningExperienceFragment. */
public interface ListeningExperienceInjector {
    void inject(ListeningExperienceFragment fragment);
}
