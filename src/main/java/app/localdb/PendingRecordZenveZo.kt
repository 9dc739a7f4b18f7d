/*
 * Room row in pending_record_web_import: text, title and url tied to a pending record by recordId,
 * plus an optional preview url.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "pending_record_web_import")
data class PendingRecordZenveZo(
    @JvmField val text: String,
    @JvmField val title: String,
    @JvmField val url: String,
    @JvmField val recordId: Long,
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long,
    @JvmField val previewUrl: String?,
)
