package app.auth.ui

import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import app.billing.Resource
import com.belmerix.speechify2.screens.auth.ForgotPasswordActivity

/**
 * The forgot-password screen's observers, one class for two LiveData: kind 0 gets whether the typed
 * email is valid and turns Submit on or off; kind 1 gets the reset result: Loading turns Submit off,
 * Success swaps the form for the "mail sent" message naming the address, Failure shows the error
 * and turns Submit back on.
 */
class ForgotPasswordObserver(private val activity: ForgotPasswordActivity, private val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val binding = activity.binding
        when (kind) {
            0 -> binding.submitButton.isEnabled = value == true
            else -> when (val result = value as Resource<*>?) {
                is Resource.Loading -> binding.submitButton.isEnabled = false
                is Resource.Success -> {
                    binding.form.visibility = View.GONE
                    binding.message.visibility = View.VISIBLE
                    binding.messageEmail.text = activity.viewModel.email
                }
                is Resource.Failure -> {
                    Toast.makeText(activity, result.error, Toast.LENGTH_LONG).show()
                    binding.submitButton.isEnabled = true
                }
                null -> Unit
            }
        }
    }
}
