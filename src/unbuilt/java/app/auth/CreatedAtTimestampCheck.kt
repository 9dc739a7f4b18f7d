package app.auth

import com.google.firebase.firestore.DocumentSnapshot

object CreatedAtTimestampCheck : (DocumentSnapshot) -> Boolean {
    /**
     * A missing or null createdAt gives false, as null fails the type check.
     */
    override fun invoke(documentSnapshot: DocumentSnapshot) =
        documentSnapshot.get("createdAt") is ud.e_2
}
