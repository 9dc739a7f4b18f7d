/*
 * Room DAO that adds file attachments for pending records and empties the whole
 * pending_record_file table.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingRecordFileDao {
    @Insert
    suspend fun insert(file: PendingRecordFile): Long

    @Query("""
        DELETE FROM pending_record_file
    """)
    suspend fun deleteAll()
}
