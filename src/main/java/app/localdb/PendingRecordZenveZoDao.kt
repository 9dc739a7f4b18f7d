/*
 * Room DAO that inserts rows into pending_record_web_import and fetches one by its own uid,
 * returning null when absent.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingRecordZenveZoDao {
    @Insert
    suspend fun insert(recordText: PendingRecordZenveZo): Long

    @Query("""
        SELECT * FROM pending_record_web_import WHERE uid = :id LIMIT 1
    """)
    suspend fun getById(id: Long): PendingRecordZenveZo?
}
