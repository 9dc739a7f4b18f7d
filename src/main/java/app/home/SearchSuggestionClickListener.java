/*
 * Applies a tapped suggestion to the voice sheet's search field. It writes the adapter's item into
 * etSearch, closes the dropdown, moves the cursor to the end and hides the keyboard. The position
 * is fixed when the listener is built, but the item is looked up at click time. A listener made
 * for index 2 therefore writes whatever the adapter holds at index 2 when tapped.
 */
package app.home;

import android.view.View;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import com.belmerix.speechify2.databinding.BottomsheetSelectVoiceBinding;
import app.util.ViewFinder;
import kotlin.jvm.internal.Intrinsics;

public final class SearchSuggestionClickListener implements View.OnClickListener{
    public final VoiceSettingsBottomSheet sheet;
    public final SuggestionAdapter adapter;
    public final int position;

    public SearchSuggestionClickListener(VoiceSettingsBottomSheet voiceSettingsBottomSheet, SuggestionAdapter suggestionAdapter, int position) {
        this.sheet = voiceSettingsBottomSheet;
        this.adapter = suggestionAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        VoiceSettingsBottomSheet voiceSettingsBottomSheet = this.sheet;
        SuggestionAdapter suggestionAdapter = this.adapter;
        int position = this.position;
        Intrinsics.checkNotNullParameter(voiceSettingsBottomSheet, "this$0");
        Intrinsics.checkNotNullParameter(suggestionAdapter, "this$1");
        BottomsheetSelectVoiceBinding binding = voiceSettingsBottomSheet.binding;
        // The sheet's binding must be set. A click after the sheet's view is gone fails this check
        // before the field is touched.
        Intrinsics.checkNotNull(binding);
        // The cast requires the adapter's items to be CharSequence values, such as strings.
        binding.etSearch.setText((CharSequence) suggestionAdapter.getItem(position));
        BottomsheetSelectVoiceBinding binding2 = voiceSettingsBottomSheet.binding;
        Intrinsics.checkNotNull(binding2);
        // Setting the text can make the AutoCompleteTextView filter and reopen its list, so the
        // dropdown is dismissed afterwards.
        binding2.etSearch.dismissDropDown();
        BottomsheetSelectVoiceBinding binding3 = voiceSettingsBottomSheet.binding;
        Intrinsics.checkNotNull(binding3);
        MaterialAutoCompleteTextView materialAutoCompleteTextView = binding3.etSearch;
        BottomsheetSelectVoiceBinding binding4 = voiceSettingsBottomSheet.binding;
        Intrinsics.checkNotNull(binding4);
        // move the cursor to the end of the chosen suggestion
        materialAutoCompleteTextView.setSelection(binding4.etSearch.length());
        BottomsheetSelectVoiceBinding binding5 = voiceSettingsBottomSheet.binding;
        Intrinsics.checkNotNull(binding5);
        MaterialAutoCompleteTextView materialAutoCompleteTextView2 = binding5.etSearch;
        Intrinsics.checkNotNullExpressionValue(materialAutoCompleteTextView2, "binding.etSearch");
        ViewFinder.hideKeyboard(materialAutoCompleteTextView2);
    }
}
