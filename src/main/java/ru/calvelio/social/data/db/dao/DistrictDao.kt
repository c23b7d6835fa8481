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
     * Ordered by orderNo, not by name or id.
     */
    @Query("SELECT * FROM district ORDER BY orderNo")
    fun observeAll(): Flow<List<DistrictEntity>>

    @Query("SELECT * FROM district ORDER BY orderNo")
    suspend fun getAll(): List<DistrictEntity>

    /**
     * Returns null when no district has this id.
     */
    @Query("SELECT * FROM district WHERE id = :id")
    suspend fun getById(id: String): DistrictEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<DistrictEntity>)

    @Query("SELECT COUNT(*) FROM district")
    suspend fun count(): Int
}
