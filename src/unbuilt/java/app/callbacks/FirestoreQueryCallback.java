package app.callbacks;

import channels.ProducerScope;

import com.google.firebase.firestore.FirebaseFirestoreException;

import events.SnapshotListener;

import support.LazyKt;

public final class FirestoreQueryCallback implements SnapshotListener {
    public final ProducerScope sink;

    public FirestoreQueryCallback(ProducerScope sink) {
        this.sink = sink;
    }

    @Override
    public final void onEvent(Object obj, FirebaseFirestoreException firebaseFirestoreException) {
        ProducerScope sink = this.sink;
        com.google.firebase.firestore.g_2 snapshot = (com.google.firebase.firestore.g_2) obj;
        // Snapshot and error are checked separately, so a non-null snapshot is sent even when the
        // same event also carries an error.
        if (snapshot != null) {
            sink.trySend(snapshot);
        }
        if (firebaseFirestoreException != null) {
            // Any error cancels the sink, ending the stream after whatever was sent above.
            LazyKt.cancel(sink, null);
        }
    }

}
