package app.home

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.util.ViewFinder

/**
 * The search key in the voice picker's search field hides the keyboard (app.home.TextEditorActionListener's
 * kind 0, which it shares with the onboarding name step and can't be built with).
 */
class VoiceSearchActionListener(private val sheet: VoiceSettingsBottomSheet) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId != EditorInfo.IME_ACTION_SEARCH) return false
        sheet.binding?.let { ViewFinder.hideKeyboard(it.etSearch) }
        return true
    }
}
