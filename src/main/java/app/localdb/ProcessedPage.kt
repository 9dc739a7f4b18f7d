/*
 * Room row in processed_pages for one page of a record, with optional image path, storage path and
 * parsed text, plus a synced flag.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.Date

/**
 * The unique (recordUid, index) index permits one row per page position within a record; the
 * synced index serves lookups of unsynced pages.
 */
@Entity(
    tableName = "processed_pages",
    indices = [
        Index(value = ["recordUid"]),
        Index(value = ["recordUid", "index"], unique = true),
        Index(value = ["synced"]),
    ],
)
data class ProcessedPage(
    @PrimaryKey @JvmField val uid: String,
    @JvmField val recordUid: String,
    @JvmField val updatedAt: Date,
    @JvmField val index: Int,
    @JvmField val imagePath: String? = null,
    @JvmField val storagePath: String? = null,
    @JvmField val parsedText: String? = null,
    @JvmField val synced: Boolean = true,
)
