/*
 * Room DAO for drip_event that inserts rows, reads every row and deletes chosen rows by uid.
 */
package app.localdb

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface DripEventDao {
    @Insert
    suspend fun insert(event: DripEvent): Long

    @Query("select * from drip_event")
    suspend fun getAll(): List<DripEvent>

    /**
     * Takes uid values, not rows; Room expands the vararg into the IN list.
     */
    @Query("delete from drip_event where uid in (:events)")
    fun delete(vararg events: Long)

}
