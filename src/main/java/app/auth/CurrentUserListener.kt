/*
 * Turns Firebase auth state changes into a producer stream by registering a forwarding listener
 * that stays attached until the stream closes.
 */
package app.auth

import app.callbacks.AuthStateForwarder
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class CurrentUserListener(private val repository: AuthRepository) {
    suspend operator fun invoke(scope: ProducerScope<FirebaseUser?>) {
        val authListener = AuthStateForwarder(scope, 1)

        repository.auth.addAuthStateListener(authListener)

        // Suspends until the channel closes, then detaches the listener from auth.
        scope.awaitClose { repository.auth.removeAuthStateListener(authListener) }
    }
}
