/*
 * Declares Room queries over visits, keyed by id and filtered by recipient, worker, month or exact
 * serviceDate. findVisit returns at most one live visit for a given recipient, worker and date, or
 * null when there is none. Soft-deleted visits (deletedAt set) are left out of the filtered reads;
 * getById, getAll and count include them.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.VisitEntity

@Dao
interface VisitDao {
    /**
     * A row with the same key is replaced instead of causing an exception.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: VisitEntity)

    /**
     * Re-emits on every change to visits, with the newest serviceDate first.
     */
    @Query("SELECT * FROM visits WHERE recipientId = :recipientId AND deletedAt IS NULL ORDER BY serviceDate DESC")
    fun observeForRecipient(recipientId: String): Flow<List<VisitEntity>>

    @Query("SELECT * FROM visits WHERE id = :id")
    suspend fun getById(id: String): VisitEntity?

    @Query("SELECT * FROM visits WHERE recipientId = :recipientId AND deletedAt IS NULL AND serviceDate LIKE :monthPattern")
    suspend fun getForRecipientMonth(recipientId: String, monthPattern: String): List<VisitEntity>

    /**
     * All three filters must match; monthPattern is a LIKE pattern such as "2025-03-%".
     */
    @Query("SELECT * FROM visits WHERE workerId = :workerId AND recipientId = :recipientId AND deletedAt IS NULL AND serviceDate LIKE :monthPattern")
    suspend fun getForWorkerRecipientMonth(workerId: String, recipientId: String, monthPattern: String): List<VisitEntity>

    /**
     * With no ORDER BY, LIMIT 1 returns whichever matching row SQLite yields first when several
     * rows share this recipient, worker and date.
     */
    @Query("SELECT * FROM visits WHERE recipientId = :recipientId AND workerId = :workerId AND serviceDate = :serviceDate AND deletedAt IS NULL LIMIT 1")
    suspend fun findVisit(recipientId: String, workerId: String, serviceDate: String): VisitEntity?

    @Query("SELECT * FROM visits ORDER BY serviceDate ASC")
    suspend fun getAll(): List<VisitEntity>

    /**
     * Counts only the given worker's visits, while count covers the whole table.
     */
    @Query("SELECT COUNT(*) FROM visits WHERE workerId = :workerId AND deletedAt IS NULL")
    suspend fun countForWorker(workerId: String): Int

    /**
     * Matches the row by primary key; if no row matches, nothing changes and no exception is
     * thrown.
     */
    @Update
    suspend fun update(item: VisitEntity)

    /**
     * An unknown id deletes nothing.
     */
    @Query("DELETE FROM visits WHERE id = :id")
    suspend fun deleteById(id: String)

    @Query("SELECT COUNT(*) FROM visits")
    suspend fun count(): Int
}
