/*
 * Room row in pending_records holding a record's type and creation time; attachment tables refer
 * back to its uid through recordId.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belmerix.speechify2.models.Record
import java.util.Date

@Entity(tableName = "pending_records")
data class PendingRecord(
    @JvmField val recordType: Record.Type,
    @JvmField val createdAt: Date,
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long = 0,
)
