/*
 * Keeps the forgot-password view model's email in step with an input field, posting after every
 * edit whether the text matches Android's email-address pattern.
 */
package app.auth.ui

import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity

internal class EmailTextWatcher(private val activity: ForgotPasswordActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        activity.viewModel.apply {
            email = s.toString()
            // An empty field posts false.
            loadingState.postValue(Patterns.EMAIL_ADDRESS.matcher(email).matches())
        }
    }
}
