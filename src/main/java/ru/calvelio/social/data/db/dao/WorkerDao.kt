/*
 * Declares worker queries that Room implements from these annotations. The observe methods list
 * only active workers sorted by fio and emit again on table changes, while the suspend reads
 * return once and include inactive workers.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.WorkerEntity

@Dao
interface WorkerDao {
    /**
     * REPLACE deletes any row conflicting on a unique key, then inserts the item.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<WorkerEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: WorkerEntity)

    @Update
    suspend fun update(item: WorkerEntity)

    @Query("SELECT * FROM workers WHERE active = 1 ORDER BY fio")
    fun observeAll(): Flow<List<WorkerEntity>>

    @Query("SELECT * FROM workers WHERE active = 1 AND departmentId = :departmentId ORDER BY fio")
    fun observeForDepartment(departmentId: String): Flow<List<WorkerEntity>>

    /**
     * The inner join leaves out a worker whose departmentId matches no department.
     */
    @Query("SELECT w.* FROM workers w INNER JOIN departments d ON d.id = w.departmentId WHERE w.active = 1 AND d.districtId = :districtId ORDER BY w.fio")
    fun observeForDistrict(districtId: String): Flow<List<WorkerEntity>>

    @Query("SELECT * FROM workers WHERE id = :id")
    suspend fun getById(id: String): WorkerEntity?

    @Query("SELECT COUNT(*) FROM workers")
    suspend fun count(): Int

    /** Все работники, включая неактивных. */
    @Query("SELECT * FROM workers ORDER BY fio")
    suspend fun getAllList(): List<WorkerEntity>

    /**
     * query is used as the LIKE pattern as given, so a partial match needs % from the caller.
     */
    @Query("SELECT * FROM workers WHERE fio LIKE :query ORDER BY fio LIMIT 1")
    suspend fun findFirstByFio(query: String): WorkerEntity?

    @Query("DELETE FROM workers WHERE id = :id")
    suspend fun deleteById(id: String)
}
