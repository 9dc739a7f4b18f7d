/*
 * Room DAO over pending_records that inserts and deletes rows and reads them together with their
 * attachments, once or as a stream.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Delete
import kotlinx.coroutines.flow.Flow

@Dao
interface PendingRecordDao {
    @Insert
    suspend fun insert(pendingRecord: PendingRecord): Long

    // Callers clear a finished (or failed) pending row through this: it deletes the row.
    @Delete
    suspend fun update(pendingRecord: PendingRecord): Int

    @Query("""
        SELECT * FROM pending_records
    """)
    @Transaction
    fun observeAll(): Flow<List<PendingRecordWithAttachments>>

    @Query("""
        SELECT * FROM pending_records
    """)
    @Transaction
    suspend fun getAll(): List<PendingRecordWithAttachments>

    @Query("""
        SELECT * FROM pending_records WHERE uid = :id LIMIT 1
    """)
    /**
     * Null when no row has that uid.
     */
    @Transaction
    suspend fun getById(id: Long): PendingRecordWithAttachments?

    @Query("""
        SELECT COUNT(*) FROM pending_records
    """)
    suspend fun count(): Int?

    @Query("""
        DELETE FROM pending_records
    """)
    /**
     * Empties only pending_records; rows in the other pending_* tables stay, since no foreign key
     * is declared to cascade.
     */
    suspend fun deleteAll()
}
