/*
 * Registers a ListeningExperienceObserver for the given index on a LiveData, tied to the owner's
 * lifecycle, and returns the fragment's listening view model.
 */
package onboarding;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.belmerix.speechify2.screens.onboarding.ListeningExperienceFragment;
import com.belmerix.speechify2.screens.onboarding.ListeningExperienceViewModel;

public final class ListeningExperienceBinder {

    /**
     * Observes the given LiveData with the observer selected by index.
     */
    public static ListeningExperienceViewModel bindViewModel(
            ListeningExperienceFragment fragment,
            int index,
            LiveData liveData,
            LifecycleOwner owner
    ){
        // observe stops delivering updates when the owner is destroyed; the index picks which
        // branch of onChanged handles each value.
        liveData.observe(owner, new ListeningExperienceObserver(fragment, index));
        return fragment.getListeningViewModel();
    }
}
