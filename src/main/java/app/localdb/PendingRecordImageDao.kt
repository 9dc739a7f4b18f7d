/*
 * Room DAO that bulk-inserts image rows, returning their new uids in list order, and clears the
 * table.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingRecordImageDao {
    @Insert
    suspend fun insertAll(images: List<PendingRecordImage>): List<Long>

    @Query("""
        DELETE FROM pending_record_images
    """)
    suspend fun deleteAll()
}
