/*
 * Room DAO for audio_cache that looks up audio by text plus voice name and stores new entries.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AudioCacheStore {
    /**
     * Returns null when nothing matches; no unique index covers this pair, so LIMIT 1 picks one of
     * any duplicates.
     */
    @Query("SELECT * FROM audio_cache WHERE text = :text AND voiceName = :voiceName LIMIT 1")
    suspend fun findAudio(text: String, voiceName: String): AudioCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(audio: AudioCache): Long

}
