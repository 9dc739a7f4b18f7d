/*
 * Click handler for the reading-preference screen: each instance holds a fragment and a fixed
 * index, and the index chooses between toggling one reading material and saving the current
 * selection.
 */
package onboarding;

import android.view.View;

import com.belmerix.speechify2.screens.onboarding.ReadingMaterial;
import com.belmerix.speechify2.screens.onboarding.ReadingPreferenceFragment;

public final class ReadingPreferenceClickListener implements View.OnClickListener {

    public final ReadingPreferenceFragment fragment;
    /**
     * Fixed at construction, so each button's listener always takes the same branch.
     */
    public final int optionIndex;

    public ReadingPreferenceClickListener(ReadingPreferenceFragment fragment, int optionIndex) {
        this.fragment = fragment;
        this.optionIndex = optionIndex;
    }

    // Indices 0 to 5 select a reading material, any other index saves the current selection
    @Override
    public final void onClick(View view) {
        switch (optionIndex) {
            case 0:
                fragment.toggleTopic(ReadingMaterial.TEXTBOOKS);
                break;
            case 1:
                fragment.toggleTopic(ReadingMaterial.BUSINESS);
                break;
            case 2:
                fragment.toggleTopic(ReadingMaterial.EMAIL);
                break;
            case 3:
                fragment.toggleTopic(ReadingMaterial.RESEARCH_PAPERS);
                break;
            case 4:
                fragment.toggleTopic(ReadingMaterial.NOVELS);
                break;
            case 5:
                fragment.toggleTopic(ReadingMaterial.WEB_ARTICLES);
                break;
            default:
                // Index 6 or any other value outside 0 to 5 ends up here and passes the fragment's
                // selected topics to the view model's saveReadingPreferences.
                fragment.getViewModel().saveReadingPreferences(fragment.getSelectedTopics());
                break;
        }
    }
}
