/*
 * Room row in audio_cache storing a text, its voice name, the audio stream and its speech-marks
 * JSON.
 */
package app.localdb

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "audio_cache")
data class AudioCache(
    @JvmField val text: String,
    @JvmField val audioStream: String,
    @JvmField val voiceName: String,
    @JvmField val speechMarksJSON: String,
    @PrimaryKey(autoGenerate = true) @JvmField val uid: Long = 0L,
)
