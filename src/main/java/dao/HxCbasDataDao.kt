/*
 * A Room queue of tracking records: insert one, read the oldest by id up to a limit, and delete
 * all rows up to an id.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import entity.HxCbasDataEntity

@Dao
interface HxCbasDataDao {
    @Insert
    fun insert(entity: HxCbasDataEntity): Long

    @Query("SELECT * FROM tb_cbas_data ORDER BY id LIMIT :limit")
    fun queryOldest(limit: Int): List<HxCbasDataEntity>

    @Query("DELETE FROM tb_cbas_data WHERE id <= :maxId")
    fun deleteUpTo(maxId: Long): Int
}
