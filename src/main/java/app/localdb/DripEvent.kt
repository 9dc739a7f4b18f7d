package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * uid has no default; pass 0 so Room generates one on insert.
 */
@Entity(tableName = "drip_event")
data class DripEvent(
    @PrimaryKey(autoGenerate = true) val uid: Long,
    val name: String,
    val properties: String?,
    val email: String?,
    val sessionId: String?,
)
