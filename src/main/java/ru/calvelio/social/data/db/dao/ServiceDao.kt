/*
 * Declares Room queries for services, their norms and their prices. observeServices skips
 * inactive rows, but getAllServices and lookups by id or serviceId do not. Bulk inserts replace
 * rows that collide on a key, so inserting the same data again overwrites instead of failing.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.ServiceEntity

@Dao
interface ServiceDao {
    /**
     * Re-emits whenever services changes; rows sort by block, then by sortOrder within a block.
     */
    @Query("SELECT * FROM services WHERE active = 1 ORDER BY block, sortOrder")
    fun observeServices(): Flow<List<ServiceEntity>>

    @Query("SELECT * FROM services ORDER BY block, sortOrder")
    suspend fun getAllServices(): List<ServiceEntity>

    /**
     * There is no active filter, so an inactive service is still returned by its id.
     */
    @Query("SELECT * FROM services WHERE id = :id")
    suspend fun getService(id: String): ServiceEntity?

    /** Полное обновление услуги */
    @Update
    suspend fun updateService(item: ServiceEntity)

    @Query("SELECT * FROM norms ORDER BY validFrom DESC")
    suspend fun getAllNorms(): List<NormEntity>

    @Query("SELECT * FROM norms WHERE serviceId = :serviceId ORDER BY validFrom DESC")
    suspend fun getNormsForService(serviceId: String): List<NormEntity>

    @Update
    suspend fun updateNorm(item: NormEntity)

    @Query("SELECT * FROM prices ORDER BY validFrom DESC")
    suspend fun getAllPrices(): List<PriceEntity>

    /**
     * Returns the newest validFrom first, as SQLite compares the stored values.
     */
    @Query("SELECT * FROM prices WHERE serviceId = :serviceId ORDER BY validFrom DESC")
    suspend fun getPricesForService(serviceId: String): List<PriceEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertServices(items: List<ServiceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNorms(items: List<NormEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrices(items: List<PriceEntity>)

    /**
     * Counts all rows, inactive ones included, as getAllServices lists them.
     */
    @Query("SELECT COUNT(*) FROM services")
    suspend fun countServices(): Int
}
