package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Text attachment; recordId links to PendingRecord.uid and title may be null.
 */
@Entity(tableName = "pending_record_text")
data class PendingRecordText(
    val text: String,
    val title: String?,
    val recordId: Long,
    @PrimaryKey(autoGenerate = true) val uid: Long,
)
