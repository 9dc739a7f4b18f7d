package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.screens.auth.AuthViewModel
import com.google.firebase.auth.GoogleAuthProvider

/**
 * Coroutine to sign in a user with a Google token.
 *
 * @param token The Google ID token.
 */
internal suspend fun signInWithGoogle(model: AuthViewModel, token: String) {
    // Both outcomes are posted as a Resource. Exceptions never escape, since errorMessage turns
    // them into text.
    model.authResult.postValue(
        try {
            Resource.Success(model.repository.signInWithHandlers(GoogleAuthProvider.getCredential(token, null)))
        } catch (e: Exception) {
            Resource.Failure(AuthViewModel.getErrorMessage(model, e) ?: e.toString())
        }
    )
}
