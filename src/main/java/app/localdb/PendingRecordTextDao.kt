/*
 * Room DAO to insert text attachments, fetch one by its own uid, and clear the table.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingRecordTextDao {
    @Insert
    suspend fun insert(recordText: PendingRecordText): Long

    /**
     * Matches this table's uid, not recordId; null when absent.
     */
    @Query("""
        SELECT * FROM pending_record_text WHERE uid = :id LIMIT 1
    """)
    suspend fun getById(id: Long): PendingRecordText?

    @Query("""
        DELETE FROM pending_record_text
    """)
    suspend fun deleteAll()
}
