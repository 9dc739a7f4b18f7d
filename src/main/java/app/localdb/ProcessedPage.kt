package app.localdb

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The unique (recordUid, index) pair allows one page per position within a record.
 */
@Entity(
    tableName = "processed_pages",
    indices = [
        Index(value = ["recordUid"]),
        Index(value = ["recordUid", "index"], unique = true),
        Index(value = ["synced"]),
    ],
)
/**
 * uid is supplied by the caller; nothing is generated.
 */
data class ProcessedPage(
    @PrimaryKey val uid: String,
    val recordUid: String,
    val updatedAt: Date,
    val index: Int,
    val imagePath: String? = null,
    val storagePath: String? = null,
    val parsedText: String? = null,
    val synced: Boolean = true,
)
