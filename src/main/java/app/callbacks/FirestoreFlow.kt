/*
 * Runs inside a callbackFlow producer: it registers a FirestoreQueryCallback holding this scope,
 * then suspends until the channel closes and removes the snapshot listener.
 */
package app.callbacks

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<QuerySnapshot>.firestoreFlow(firestoreQuery: Query) {

    val firestoreQueryCallback = FirestoreQueryCallback(this)

    val firestoreQueryRegistration = firestoreQuery.addSnapshotListener(firestoreQueryCallback)

    awaitClose {

        firestoreQueryRegistration.remove()
    }
}
