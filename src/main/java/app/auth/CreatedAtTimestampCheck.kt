/*
 * Returns true only when a document's createdAt field is a Firestore Timestamp; a missing field or
 * any other type gives false.
 */
package app.auth

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot

object CreatedAtTimestampCheck : (DocumentSnapshot) -> Boolean {
    override fun invoke(documentSnapshot: DocumentSnapshot) =
        documentSnapshot.get("createdAt") is Timestamp
}
