/*
 * Declares reads over the districts table as a live Flow or as one-shot lists ordered by name,
 * together with a lookup by id, a bulk insert that replaces clashing rows and a row count.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.DistrictEntity

@Dao
interface DistrictDao {

    /**
     * Ordered by name.
     */
    @Query("SELECT * FROM districts ORDER BY name")
    fun observeAll(): Flow<List<DistrictEntity>>

    @Query("SELECT * FROM districts ORDER BY name")
    suspend fun getAll(): List<DistrictEntity>

    /**
     * Returns null when no district has that id.
     */
    @Query("SELECT * FROM districts WHERE id = :id")
    suspend fun getById(id: String): DistrictEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<DistrictEntity>)

    @Query("SELECT COUNT(*) FROM districts")
    suspend fun count(): Int
}
