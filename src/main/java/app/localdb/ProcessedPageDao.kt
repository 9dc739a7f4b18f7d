/*
 * Room DAO that stores processed pages, streams a record's pages in index order, clears image
 * paths and tracks upload state through the synced flag. A page turns unsynced when its text
 * changes, shows up in getUnsynced, and returns to synced through markSynced.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ProcessedPageDao {
    /**
     * REPLACE also resolves clashes on the unique (recordUid, index) index: inserting at an
     * existing position removes the old row even when its uid differs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(processedPage: ProcessedPage): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(processedPage: List<ProcessedPage>): List<Long>

    @Query("""
        SELECT * FROM processed_pages
    """)
    suspend fun getAll(): List<ProcessedPage>

    @Query("""
        SELECT * FROM processed_pages
        WHERE recordUid = :recordUid
        ORDER BY `index` ASC
    """)
    fun observeByRecordUid(recordUid: String): Flow<List<ProcessedPage>>

    @Query("""
        DELETE FROM processed_pages
        WHERE recordUid = :recordUid
    """)
    suspend fun deleteByRecordUid(recordUid: String)

    /**
     * Clears the path only where it equals the given one; returns the number of rows changed, 0
     * when none match.
     */
    @Query("""
        UPDATE processed_pages
        SET imagePath = null
        WHERE recordUid = :recordUid
        AND imagePath = :imagePath
    """)
    suspend fun updateImagePath(recordUid: String, imagePath: String): Int

    /** Sets a page's text and marks it unsynced, for UpdatePageWorker to upload. */
    @Query("UPDATE processed_pages SET parsedText = :parsedText, synced = 0 WHERE uid = :id")
    suspend fun updateParsedText(id: String, parsedText: String?): Int

    @Query("UPDATE processed_pages SET synced = 1 WHERE uid = :uid")
    suspend fun markSynced(uid: String)

    /**
     * Sorted by index alone across all records, so pages of different records interleave.
     */
    @Query("SELECT * from processed_pages where synced = 0 order by `index`")
    suspend fun getUnsynced(): List<ProcessedPage>
}
