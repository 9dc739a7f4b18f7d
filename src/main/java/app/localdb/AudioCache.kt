package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Cached speech audio; lookups match on text and voiceName together.
 */
@Entity(tableName = "audio_cache")
data class AudioCache(
    val text: String,
    val audioStream: String,
    val voiceName: String,
    val speechMarksJSON: String,
    @PrimaryKey(autoGenerate = true) val uid: Long = 0L,
)
