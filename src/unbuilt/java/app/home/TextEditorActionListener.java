/*
 * Keyboard action handler shared by two screens, with kind fixed by the constructor that was used.
 * On the voice settings sheet, pressing the search action hides the keyboard. On the first-name
 * onboarding screen, Done hides the keyboard and stores the typed name in the view model. Any
 * other action changes nothing on either screen.
 */
package app.home;

import android.text.Editable;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import bindings.FirstNameEntryBinding;
import databinding.SelectedImageBinding;
import onboarding.OnboardingViewModelContract;
import runtime.Intrinsics;
import ui.ViewFinder;

public final class TextEditorActionListener implements TextView.OnEditorActionListener {
    // Selects which screen's handler runs.
    public final int kind;

    // The screen the handler acts on.
    public final Object owner;

    public TextEditorActionListener(VoiceSettingsBottomSheet owner) {
        this.kind = 0;
        this.owner = owner;
    }

    public TextEditorActionListener(FirstNameEntryFragment owner) {
        this.kind = 1;
        this.owner = owner;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        switch (kind) {
            case 0: {
                VoiceSettingsBottomSheet sheet = (VoiceSettingsBottomSheet) owner;
                VoiceSettingsBottomSheet.Companion companion = VoiceSettingsBottomSheet.Companion;
                Intrinsics.checkNotNullParameter(sheet, "this$0");
                // Search key on the keyboard
                if (actionId == 3) {
                    SelectedImageBinding binding = sheet.binding;
                    Intrinsics.checkNotNull(binding);
                    MaterialAutoCompleteTextView search = (MaterialAutoCompleteTextView) binding.etSearch;
                    Intrinsics.checkNotNullExpressionValue(search, "binding.etSearch");
                    ViewFinder.hideKeyboard(search);
                    handled = true;
                }
                return handled;
            }
            default: {
                FirstNameEntryFragment fragment = (FirstNameEntryFragment) owner;
                int code = FirstNameEntryFragment.CODE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // Done key on the keyboard
                if (actionId == 6) {
                    // The keyboard is hidden before the name is read and saved.
                    FirstNameEntryBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    TextInputEditText firstName = (TextInputEditText) binding.etFirstName;
                    Intrinsics.checkNotNullExpressionValue(firstName, "binding.etFirstName");
                    ViewFinder.hideKeyboard(firstName);
                    OnboardingViewModelContract viewModel = fragment.getViewModel();
                    FirstNameEntryBinding currentBinding = fragment.binding;
                    Intrinsics.checkNotNull(currentBinding);
                    // The binding is read again from the fragment; a null Editable, or a null
                    // toString result, is stored as the empty string.
                    Editable text = ((TextInputEditText) currentBinding.etFirstName).getText();
                    String name;
                    if (text == null || (name = text.toString()) == null) {
                        name = "";
                    }
                    viewModel.setFirstName(name);
                }
                // false is returned even after Done has been handled, so the action is never
                // reported as consumed here.
                return false;
            }
        }
    }
}
