package app.callbacks

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<Any>.firestoreFlow(firestoreQuery: com.google.firebase.firestore.e_2) {

    val firestoreQueryCallback = FirestoreQueryCallback(sink = this)

    val firestoreQueryRegistration = firestoreQuery.addSnapshotListener(firestoreQueryCallback)

    // Removing the registration on close stops snapshot callbacks after collection ends.
    awaitClose {

        firestoreQueryRegistration.remove()
    }
}
