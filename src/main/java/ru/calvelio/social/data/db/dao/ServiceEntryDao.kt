/*
 * Declares Room queries over service_entries that select a recipient's or a worker's entries by
 * month, by date range or in recent-first order, along with counts and single-row edits. The month
 * filters match serviceDate with LIKE, so the value passed is a pattern such as "2025-03-%". The
 * date-range queries include both start and end. Soft-deleted rows (deletedAt set) are left out
 * of the lists and counts; getById and getAll return them too.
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
    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND deletedAt IS NULL ORDER BY serviceDate DESC, createdAt DESC")
    fun observeForRecipient(recipientId: String): Flow<List<ServiceEntryEntity>>

    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND deletedAt IS NULL ORDER BY serviceDate, createdAt, id")
    suspend fun getForRecipient(recipientId: String): List<ServiceEntryEntity>

    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND deletedAt IS NULL AND serviceDate LIKE :monthPattern ORDER BY serviceDate, createdAt, id")
    suspend fun getForRecipientMonth(recipientId: String, monthPattern: String): List<ServiceEntryEntity>

    // Период: recipient + serviceDate BETWEEN
    @Query("SELECT * FROM service_entries WHERE recipientId = :recipientId AND deletedAt IS NULL AND serviceDate >= :start AND serviceDate <= :end ORDER BY serviceDate, createdAt, id")
    suspend fun getForRecipientPeriod(recipientId: String, start: String, end: String): List<ServiceEntryEntity>

    // Период: worker + serviceDate BETWEEN
    @Query("SELECT * FROM service_entries WHERE workerId = :workerId AND deletedAt IS NULL AND serviceDate >= :start AND serviceDate <= :end ORDER BY serviceDate, createdAt, id")
    suspend fun getForWorkerPeriod(workerId: String, start: String, end: String): List<ServiceEntryEntity>

    @Query("SELECT * FROM service_entries WHERE workerId = :workerId AND deletedAt IS NULL AND serviceDate LIKE :monthPattern ORDER BY serviceDate, createdAt, id")
    suspend fun getForWorkerMonth(workerId: String, monthPattern: String): List<ServiceEntryEntity>

    /**
     * Newest serviceDate first, then createdAt; in SQLite a negative limit means no upper bound.
     */
    @Query("SELECT * FROM service_entries WHERE workerId = :workerId AND deletedAt IS NULL ORDER BY serviceDate DESC, createdAt DESC LIMIT :limit")
    suspend fun getRecentForWorker(workerId: String, limit: Int): List<ServiceEntryEntity>

    /**
     * Counts only that worker's live entries, while count below covers all live entries.
     */
    @Query("SELECT COUNT(*) FROM service_entries WHERE workerId = :workerId AND deletedAt IS NULL")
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

    @Query("SELECT COUNT(*) FROM service_entries WHERE deletedAt IS NULL")
    suspend fun count(): Int

    // Количество записей за визит
    @Query("SELECT COUNT(*) FROM service_entries WHERE visitId = :visitId AND deletedAt IS NULL")
    suspend fun countForVisit(visitId: String): Int

    /**
     * Returns every entry of every recipient and worker, deleted ones included.
     */
    @Query("SELECT * FROM service_entries")
    suspend fun getAll(): List<ServiceEntryEntity>
}
