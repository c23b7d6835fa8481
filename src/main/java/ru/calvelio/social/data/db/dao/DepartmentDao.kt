/*
 * Declares reads over the departments table, either as Flows that emit again after changes or as
 * one-shot suspend calls, plus a bulk insert that replaces clashing rows and a row count.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.DepartmentEntity

@Dao
interface DepartmentDao {

    /**
     * Ordered by name. observeAll re-emits the full list on any change to departments.
     */
    @Query("SELECT * FROM departments ORDER BY name")
    fun observeAll(): Flow<List<DepartmentEntity>>

    @Query("SELECT * FROM departments ORDER BY name")
    suspend fun getAll(): List<DepartmentEntity>

    /**
     * Returns null when no department has that id.
     */
    @Query("SELECT * FROM departments WHERE id = :id")
    suspend fun getById(id: String): DepartmentEntity?

    @Query("SELECT * FROM departments WHERE districtId = :districtId ORDER BY name")
    fun observeForDistrict(districtId: String): Flow<List<DepartmentEntity>>

    /**
     * A row that clashes on a key replaces the stored row whole; an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<DepartmentEntity>)

    @Query("SELECT COUNT(*) FROM departments")
    suspend fun count(): Int
}
