/*
 * Forwards Realtime Database value events into a producer scope: each snapshot is offered without
 * suspending, and a database error cancels the scope.
 */
package app.callbacks

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.ProducerScope

class SnapshotListener (private val sink: ProducerScope<DataSnapshot>) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {

        // The DatabaseError's exception becomes the cause.
        sink.cancel(CancellationException(error.message, error.toException()))
    }

    override fun onDataChange(snapshot: DataSnapshot) {

        sink.trySend(snapshot)
    }
}
