/*
 * Declares the Room queries on the assignments table, which links workers to recipients. Two
 * observe methods give live streams. The suspend methods are one-off reads, a worker count, a bulk
 * insert, a single-row update and a delete per recipient. The count also joins the recipients
 * table, so its result depends on that table's active and deletedAt columns as well as on
 * assignments.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.AssignmentEntity

@Dao
interface AssignmentDao {
    /** Получатели, у которых этот работник — замещающий. */
    @Query("SELECT recipientId FROM assignments WHERE workerId = :workerId AND type = 'SUBSTITUTE'")
    fun observeSubstituteRecipientIds(workerId: String): Flow<List<String>>

    /**
     * If several rows share this recipient and worker pair, LIMIT 1 without ORDER BY leaves the
     * choice of row to SQLite.
     */
    @Query("SELECT * FROM assignments WHERE recipientId = :recipientId AND workerId = :workerId LIMIT 1")
    fun observeForWorkerRecipient(recipientId: String, workerId: String): Flow<AssignmentEntity?>

    @Query("SELECT COUNT(DISTINCT a.recipientId) FROM assignments a INNER JOIN recipients r ON r.id = a.recipientId WHERE a.workerId = :workerId AND r.active = 1 AND r.deletedAt IS NULL")
    suspend fun countRecipientsForWorker(workerId: String): Int

    @Query("SELECT * FROM assignments")
    suspend fun getAll(): List<AssignmentEntity>

    /** Ids are "<recipientId>_<workerId>", so a repeated pair replaces its row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<AssignmentEntity>)

    @Query("SELECT * FROM assignments WHERE recipientId = :recipientId ORDER BY startDate")
    suspend fun getForRecipient(recipientId: String): List<AssignmentEntity>

    @Update
    suspend fun update(item: AssignmentEntity)

    @Query("DELETE FROM assignments WHERE recipientId = :recipientId")
    suspend fun deleteForRecipient(recipientId: String)
}
