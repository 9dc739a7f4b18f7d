package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.R
import com.belmerix.speechify2.screens.auth.AuthViewModel

/**
 * Coroutine to sign in a user with email and password.
 *
 * @param email The user's email.
 * @param password The user's password.
 */
internal suspend fun signInWithEmail(model: AuthViewModel, email: String, password: String) {
    model.signInResult.postValue(
        try {
            // Any failure building the credentials is replaced by the
            // enter-a-valid-email-and-password message, which the outer catch then posts as an
            // error.
            val credentials = try {
                pd.n_2.h(email, password)
            } catch (e: Exception) {
                throw Exception(model.authRepository.stringProvider.getString(R.string.auth_msg_please_enter_a_valid_email_and_password))
            }
            Resource.Success(model.authRepository.signInWithHandlers(credentials))
        } catch (e: Exception) {
            Resource.Error(model.errorMessage(e))
        }
    )
}
