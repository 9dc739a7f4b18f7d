package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.belmerix.speechify2.models.Record
import java.util.Date

/**
 * Parent row; attachment tables point at uid through their recordId column.
 */
@Entity(tableName = "pending_records")
data class PendingRecord(
    val recordType: Record.Type,
    val createdAt: Date,
    @PrimaryKey(autoGenerate = true) val uid: Long = 0,
)
