/*
 * Click handler for the reading-goals screen: each instance is bound to one fragment and a fixed
 * index that decides which action a click triggers on that fragment.
 */
package onboarding;

import android.view.View;

import com.belmerix.speechify2.screens.onboarding.ChoiceOption;
import com.belmerix.speechify2.screens.onboarding.ReadingGoalsFragment;

public final class ReadingGoalsClickListener implements View.OnClickListener {

    public final ReadingGoalsFragment fragment;
    /**
     * Set once per button when the listener is built, so every click of that button takes the same
     * branch.
     */
    public final int optionIndex;

    public ReadingGoalsClickListener(ReadingGoalsFragment fragment, int optionIndex) {
        this.fragment = fragment;
        this.optionIndex = optionIndex;
    }

    // Indices 0 to 3 select an option, any other index continues with the current selection
    @Override
    public final void onClick(View view) {
        switch (optionIndex) {
            case 0:
                fragment.toggleOption(ChoiceOption.OPTION1);
                break;
            case 1:
                fragment.toggleOption(ChoiceOption.OPTION2);
                break;
            case 2:
                fragment.toggleOption(ChoiceOption.OPTION3);
                break;
            case 3:
                fragment.toggleOption(ChoiceOption.OPTION4);
                break;
            default:
                // Index 4 or any other value ends up here: the view model first marks the goals
                // complete, then saves the fragment's selected options.
                fragment.getViewModel().completeReadingGoals();
                fragment.getViewModel().saveReadingGoals(fragment.getSelectedOptions());
                break;
        }
    }
}
