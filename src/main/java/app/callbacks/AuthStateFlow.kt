package app.callbacks

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

suspend fun ProducerScope<FirebaseUser?>.authStateFlow(firebaseAuth: FirebaseAuth) {

    val listener = AuthStateForwarder(this)

    firebaseAuth.addAuthStateListener(listener)

    // Removing the listener on close stops it from sending into a finished flow.
    awaitClose {
        firebaseAuth.removeAuthStateListener(listener)
    }
}

/** The signed-in user now and after each change (null when signed out). */
val FirebaseAuth.authState: Flow<FirebaseUser?>
    get() = callbackFlow { authStateFlow(this@authState) }

/** For AuthStateForwarder (Java): trySend never suspends. */
@Suppress("UNCHECKED_CAST")
fun forwardAuthState(scope: ProducerScope<*>, user: FirebaseUser?) {
    (scope as ProducerScope<FirebaseUser?>).trySend(user)
}
