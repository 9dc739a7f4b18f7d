/*
 * Room row in pending_record_file linking a file path to a pending record through recordId.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_record_file")
data class PendingRecordFile(
    @JvmField val path: String,
    @JvmField val recordId: Long,
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long = 0L,
)
