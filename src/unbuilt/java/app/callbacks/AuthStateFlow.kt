package app.callbacks

import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Any>.authStateFlow(firebaseAuth: FirebaseAuth) {

    val listener = AuthStateForwarder(sink = this)

    firebaseAuth.addAuthStateListener(listener)

    // Removing the listener on close stops it from sending into a finished flow.
    awaitClose {
        firebaseAuth.removeAuthStateListener(listener)
    }
}
