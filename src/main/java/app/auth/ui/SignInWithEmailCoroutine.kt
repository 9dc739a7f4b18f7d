package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.auth.AuthViewModel
import com.google.firebase.auth.EmailAuthProvider

/**
 * Coroutine to sign in a user with email and password.
 *
 * @param email The user's email.
 * @param password The user's password.
 */
internal suspend fun signInWithEmail(model: AuthViewModel, email: String, password: String) {
    model.authResult.postValue(
        try {
            // Any failure building the credentials is replaced by the
            // enter-a-valid-email-and-password message, which the outer catch then posts as an
            // error.
            val credentials = try {
                EmailAuthProvider.getCredential(email, password)
            } catch (e: Exception) {
                throw Exception(model.repository.stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password))
            }
            Resource.Success(model.repository.signInWithHandlers(credentials))
        } catch (e: Exception) {
            Resource.Failure(AuthViewModel.getErrorMessage(model, e) ?: e.toString())
        }
    )
}
