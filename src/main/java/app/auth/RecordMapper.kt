/*
 * Maps a Firestore document to a Record, or to null when the document does not exist.
 */
package app.auth

import com.belmerix.speechify2.models.Record
import com.google.firebase.firestore.DocumentSnapshot

object RecordMapper : (DocumentSnapshot) -> Record? {
    override fun invoke(snapshot: DocumentSnapshot) = snapshot.toObject(Record::class.java)
}
