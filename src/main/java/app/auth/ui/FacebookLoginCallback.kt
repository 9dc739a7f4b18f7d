/*
 * Turns Facebook login outcomes into auth view model updates. Cancels and errors post a message
 * string, while a success swaps the Facebook access token for a Firebase credential and signs in
 * on an IO coroutine, posting a Success or Failure resource to authResult.
 */
package app.auth.ui

import androidx.lifecycle.viewModelScope
import app.billing.AppCoroutines
import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.auth.AuthActivity
import com.belmerix.speechify2.screens.auth.AuthViewModel
import com.google.firebase.auth.FacebookAuthProvider
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import kotlinx.coroutines.launch

class FacebookLoginCallback(private val activity: AuthActivity): FacebookCallback<LoginResult> {
    override fun onCancel() {
        activity.authViewModel.postError(activity.getString(R.string.auth_facebook_cancelled))
    }

    override fun onSuccess(result: LoginResult) {
        val model = activity.authViewModel
        val token = result.accessToken
        model.attemptCount = 1
        model.viewModelScope.launch(AppCoroutines.ioContext()) {
            model.authResult.postValue(
                try {
                    Resource.Success(model.repository.signInWithHandlers(FacebookAuthProvider.getCredential(token.token)))
                } catch (e: Exception) {
                    // Falls back to the exception's own text when no mapped message is found.
                    Resource.Failure(AuthViewModel.getErrorMessage(model, e) ?: e.toString())
                }
            )
        }
    }

    override fun onError(error: FacebookException) {
        // Connection failures are spotted by substring in the message and shown as the no-internet
        // string; other errors show their own message or a generic one.
        if (error.message != null && error.message!!.contains("CONNECTION_FAILURE")) {
            activity.authViewModel.postError(activity.getString(R.string.msg_no_internet_connection))
        } else {
            activity.authViewModel.postError(error.message ?: activity.getString(R.string.common_msg_something_went_wrong))
        }
    }
}
