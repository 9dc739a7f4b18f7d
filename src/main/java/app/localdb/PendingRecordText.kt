/*
 * Room row in pending_record_text: text and optional title tied to a pending record by recordId.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_record_text")
data class PendingRecordText(
    @JvmField val text: String,
    @JvmField val title: String?,
    @JvmField val recordId: Long,
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long,
)
