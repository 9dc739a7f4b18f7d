package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Web attachment tied to its parent by recordId; previewUrl is optional.
 */
@Entity(tableName = "pending_record_web_import")
data class PendingRecordZenveZo(
    val text: String,
    val title: String,
    val url: String,
    val recordId: Long,
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val previewUrl: String?,
)
