/*
 * Room row in drip_event recording one named event with optional properties, email and session id.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "drip_event")
data class DripEvent(
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long,
    @JvmField val name: String,
    @JvmField val properties: String?,
    @JvmField val email: String?,
    @JvmField val sessionId: String?,
)
