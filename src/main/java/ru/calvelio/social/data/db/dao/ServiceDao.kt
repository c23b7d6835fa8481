/*
 * Declares Room queries for services, their norms and their prices. The service list reads skip
 * inactive rows, but lookups by id or serviceId do not. Bulk inserts replace rows that collide on
 * a key, so inserting the same data again overwrites instead of failing.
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
     * Re-emits whenever services changes; rows sort by category, then by shortName within a
     * category.
     */
    @Query("SELECT * FROM services WHERE isActive = 1 ORDER BY category, shortName")
    fun observeServices(): Flow<List<ServiceEntity>>

    @Query("SELECT * FROM services WHERE isActive = 1 ORDER BY category, shortName")
    suspend fun getAllServices(): List<ServiceEntity>

    /**
     * There is no isActive filter, so an inactive service is still returned by its id.
     */
    @Query("SELECT * FROM services WHERE id = :id")
    suspend fun getService(id: String): ServiceEntity?

    /** Полное обновление услуги */
    @Update
    suspend fun updateService(item: ServiceEntity)

    @Query("SELECT * FROM service_norms")
    suspend fun getAllNorms(): List<NormEntity>

    @Query("SELECT * FROM service_norms WHERE serviceId = :serviceId")
    suspend fun getNormsForService(serviceId: String): List<NormEntity>

    @Update
    suspend fun updateNorm(item: NormEntity)

    @Query("SELECT * FROM service_prices")
    suspend fun getAllPrices(): List<PriceEntity>

    /**
     * Returns the newest dateFrom first, as SQLite compares the stored values.
     */
    @Query("SELECT * FROM service_prices WHERE serviceId = :serviceId ORDER BY dateFrom DESC")
    suspend fun getPricesForService(serviceId: String): List<PriceEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertServices(items: List<ServiceEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNorms(items: List<NormEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrices(items: List<PriceEntity>)

    /**
     * Counts all rows, inactive ones included, unlike getAllServices.
     */
    @Query("SELECT COUNT(*) FROM services")
    suspend fun countServices(): Int
}
