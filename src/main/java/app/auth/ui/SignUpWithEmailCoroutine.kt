package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.screens.auth.AuthViewModel

/**
 * Coroutine to sign up a user with email and password.
 *
 * @param email The user's email.
 * @param password The user's password.
 * @param receiveUpdates Whether the user wants to receive updates.
 */
internal suspend fun signUpWithEmail(
    model: AuthViewModel,
    email: String,
    password: String,
    receiveUpdates: Boolean
) {
    // Sign-up also posts to signInResult, so observers treat it like a sign-in. Any exception
    // becomes Resource.Error.
    model.authResult.postValue(
        try {
            Resource.Success(model.repository.signUpWithEmail(email, password, receiveUpdates))
        } catch (e: Exception) {
            Resource.Failure(AuthViewModel.getErrorMessage(model, e) ?: e.toString())
        }
    )
}
