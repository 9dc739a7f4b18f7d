/*
 * Feeds Firestore query snapshots into a coroutine producer channel and cancels the producer's
 * scope when the listener reports an error.
 */
package app.callbacks;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.ProducerScope;

import com.google.firebase.firestore.FirebaseFirestoreException;

import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.QuerySnapshot;


public final class FirestoreQueryCallback implements EventListener<QuerySnapshot> {
    public final ProducerScope sink;

    public FirestoreQueryCallback(ProducerScope sink) {
        this.sink = sink;
    }

    @Override
    public final void onEvent(QuerySnapshot obj, FirebaseFirestoreException firebaseFirestoreException) {
        ProducerScope sink = this.sink;
        QuerySnapshot snapshot = obj;
        if (snapshot != null) {
            // offer does not suspend, so a snapshot the channel cannot accept right now is dropped
            // instead of blocking the Firestore callback.
            sink.offer(snapshot);
        }
        // The snapshot and the error are checked separately, so an event that carries both still
        // delivers the snapshot before the scope is cancelled.
        if (firebaseFirestoreException != null) {
            CoroutineScopeKt.cancel(sink, null);
        }
    }

}
