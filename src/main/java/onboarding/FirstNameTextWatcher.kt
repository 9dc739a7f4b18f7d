/*
 * Enables the first-name screen's continue button only while the field holds at least one
 * character, rechecked after every edit.
 */
package onboarding

import android.text.Editable
import android.text.TextWatcher
import com.belmerix.speechify2.screens.onboarding.FirstNameEntryFragment

class FirstNameTextWatcher(
    private val fragment: FirstNameEntryFragment,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
        // do nothing
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        // do nothing
    }

    override fun afterTextChanged(s: Editable?) {
        // Null and empty text both disable the button; binding!! throws if the fragment's view
        // binding has already been cleared.
        fragment.binding!!.continueButton.isEnabled = !s.isNullOrEmpty()
    }
}
