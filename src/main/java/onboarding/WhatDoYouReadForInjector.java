package onboarding;

import com.belmerix.speechify2.screens.onboarding.WhatDoYouReadForFragment;

/** InjectableFragment casts its component to this to inject WhatDoYouReadForFragment. */
public interface WhatDoYouReadForInjector {
    void injectWhatDoYouReadForFragment(WhatDoYouReadForFragment fragment);
}
