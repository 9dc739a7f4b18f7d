/*
 * Room relation result pairing a pending record with its images and at most one file, text and
 * web-import row, each matched where recordId equals the record's uid. Equality relies on the uid
 * and a content key from ViewFinder.
 */
package app.localdb

import androidx.room.Embedded
import androidx.room.Relation
import util.ViewFinder

data class PendingRecordWithAttachments(
    @Embedded val pendingRecord: PendingRecord,

    @Relation(
        parentColumn = "uid",
        entityColumn = "recordId",
    )
    val recordImages: List<PendingRecordImage>,

    @Relation(
        parentColumn = "uid",
        entityColumn = "recordId",
    )
    val fileRecord: PendingRecordFile?,

    @Relation(
        parentColumn = "uid",
        entityColumn = "recordId",
    )
    val textRecord: PendingRecordText?,

    @Relation(
        parentColumn = "uid",
        entityColumn = "recordId",
    )
    val zenveZoRecord: PendingRecordZenveZo?,
) {
    /**
     * Equal only when both share a uid and ViewFinder.contentKey gives equal values; any other
     * type falls back to identity from Any.
     */
    override fun equals(other: Any?): Boolean {
        if (other is PendingRecordWithAttachments) {
            return this.pendingRecord.uid == other.pendingRecord.uid &&
                ViewFinder.contentKey(this) == ViewFinder.contentKey(other)
        }
        return super.equals(other)
    }

    /**
     * Hashes only the embedded record and the image list, so the file, text and web-import fields
     * do not affect it.
     */
    override fun hashCode(): Int {
        var result = pendingRecord.hashCode()
        result = 31 * result + recordImages.hashCode()
        return result
    }
}
