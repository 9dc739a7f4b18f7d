/*
 * Converts a possibly null Firestore document snapshot into a Record, passing null through
 * unchanged.
 */
package app.auth

import com.belmerix.speechify2.models.Record
import com.google.firebase.firestore.DocumentSnapshot

object DocumentToRecord : Function1<DocumentSnapshot?, Record?> {
    override operator fun invoke(snapshot: DocumentSnapshot?): Record? =
        snapshot?.toObject(Record::class.java)
}
