package app.auth.ui

import app.billing.Resource
import com.belmerix.speechify2.screens.auth.AuthViewModel

/**
 * Coroutine to sign in a user with a Google token.
 *
 * @param token The Google ID token.
 */
internal suspend fun signInWithGoogle(model: AuthViewModel, token: String) {
    // Both outcomes are posted as a Resource. Exceptions never escape, since errorMessage turns
    // them into text.
    model.signInResult.postValue(
        try {
            Resource.Success(model.authRepository.signInWithHandlers(de.j_2(token, null)))
        } catch (e: Exception) {
            Resource.Error(model.errorMessage(e))
        }
    )
}
