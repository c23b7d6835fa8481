/*
 * Declares Room queries over service_entries that select a recipient's or a worker's entries by
 * month, by date range or in recent-first order, along with counts and single-row edits. The month
 * filters compare the month column with equality, so the value passed must match the stored text
 * exactly and no wildcards apply. The date-range queries use BETWEEN, which includes both start
 * and end.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.ServiceEntryEntity

@Dao
interface ServiceEntryDao {
    /**
     * A second insert with the same key replaces the earlier row instead of throwing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: ServiceEntryEntity)

    /**
     * Re-emits whenever service_entries changes, with the newest serviceDate first.
     */
    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId ORDER BY serviceDate DESC")
    fun observeForRecipient(recipientId: String): Flow<List<ServiceEntryEntity>>

    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND month = :monthPattern")
    suspend fun getForRecipientMonth(recipientId: String, monthPattern: String): List<ServiceEntryEntity>

    // Период: recipient + serviceDate BETWEEN
    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND serviceDate BETWEEN :start AND :end")
    suspend fun getForRecipientPeriod(recipientId: String, start: String, end: String): List<ServiceEntryEntity>

    // Период: worker + serviceDate BETWEEN
    @Query("SELECT * FROM service_entries WHERE workerId = :workerId AND serviceDate BETWEEN :start AND :end")
    suspend fun getForWorkerPeriod(workerId: String, start: String, end: String): List<ServiceEntryEntity>

    @Query("SELECT * FROM service_entries WHERE workerId = :workerId AND month = :monthPattern")
    suspend fun getForWorkerMonth(workerId: String, monthPattern: String): List<ServiceEntryEntity>

    /**
     * Orders by createdAt, not serviceDate, so it returns the most recently recorded entries; in
     * SQLite a negative limit means no upper bound.
     */
    @Query("SELECT * FROM service_entries WHERE workerId = :workerId ORDER BY createdAt DESC LIMIT :limit")
    suspend fun getRecentForWorker(workerId: String, limit: Int): List<ServiceEntryEntity>

    /**
     * Counts only that worker's entries, while count below covers the whole table.
     */
    @Query("SELECT COUNT(*) FROM service_entries WHERE workerId = :workerId")
    suspend fun countForWorker(workerId: String): Int

    @Query("SELECT * FROM service_entries WHERE id = :id")
    suspend fun getById(id: String): ServiceEntryEntity?

    @Update
    suspend fun update(item: ServiceEntryEntity)

    /**
     * Deleting an id that does not exist changes no rows and does not throw.
     */
    @Query("DELETE FROM service_entries WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT COUNT(*) FROM service_entries")
    suspend fun count(): Int

    // Количество записей за визит
    @Query("SELECT COUNT(*) FROM service_entries WHERE visitId = :visitId")
    suspend fun countForVisit(visitId: String): Int

    /**
     * Returns every entry of every recipient and worker, with the newest serviceDate first.
     */
    @Query("SELECT * FROM service_entries ORDER BY serviceDate DESC")
    suspend fun getAll(): List<ServiceEntryEntity>
}
