/*
 * Streams a Realtime Database reference through a callbackFlow: SnapshotListener pushes each value
 * into this producer, and the listener is removed when the channel closes.
 */
package app.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

suspend fun ProducerScope<DataSnapshot>.snapshotFlow(source: DatabaseReference) {

    val listener = SnapshotListener(sink = this)

    source.addValueEventListener(listener)

    // Suspends until the collector stops or the listener cancels the scope.
    awaitClose {
        source.removeEventListener(listener)
    }
}

/** The reference's value now and after each change. */
fun com.google.firebase.database.DatabaseReference.snapshotFlow(): kotlinx.coroutines.flow.Flow<DataSnapshot> =
    kotlinx.coroutines.flow.callbackFlow { snapshotFlow(this@snapshotFlow) }
