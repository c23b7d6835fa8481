/*
 * Declares queries over the recipients table, most of them limited to active rows with no
 * deletedAt and ordered by fio. The district, department and worker variants reach recipients by
 * joining assignments, so their Flows can emit again after changes to either table. getById and
 * getAllIncludingDeleted skip the active filter, and writes go through insertAll with REPLACE or
 * through update.
 */
package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.RecipientEntity

@Dao
interface RecipientDao {

    /** Все действующие получатели. */
    @Query("SELECT * FROM recipients WHERE active = 1 AND deletedAt IS NULL ORDER BY fio")
    fun observeAllActive(): Flow<List<RecipientEntity>>

    /**
     * These observe queries hide inactive and deleted rows and find recipients through their
     * assignments, so a recipient with several matching assignments is listed once.
     */
    @Query("SELECT DISTINCT r.* FROM recipients r INNER JOIN assignments a ON a.recipientId = r.id WHERE a.districtId = :districtId AND r.active = 1 AND r.deletedAt IS NULL ORDER BY r.fio")
    fun observeForDistrict(districtId: String): Flow<List<RecipientEntity>>

    @Query("SELECT DISTINCT r.* FROM recipients r INNER JOIN assignments a ON a.recipientId = r.id WHERE a.departmentId = :departmentId AND r.active = 1 AND r.deletedAt IS NULL ORDER BY r.fio")
    fun observeForDepartment(departmentId: String): Flow<List<RecipientEntity>>

    @Query("SELECT DISTINCT r.* FROM recipients r INNER JOIN assignments a ON a.recipientId = r.id WHERE a.workerId = :workerId AND r.active = 1 AND r.deletedAt IS NULL ORDER BY r.fio")
    fun observeForWorker(workerId: String): Flow<List<RecipientEntity>>

    /**
     * No active filter, so this can return a deleted recipient.
     */
    @Query("SELECT * FROM recipients WHERE id = :id")
    suspend fun getById(id: String): RecipientEntity?

    @Query("SELECT * FROM recipients WHERE active = 1 AND deletedAt IS NULL ORDER BY fio")
    suspend fun getActive(): List<RecipientEntity>

    /** Все, включая удалённые. */
    @Query("SELECT * FROM recipients")
    suspend fun getAllIncludingDeleted(): List<RecipientEntity>

    /**
     * REPLACE deletes any stored row that clashes on a key and inserts the new one, so
     * re-importing a recipient overwrites it whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RecipientEntity>)

    /**
     * Matches the row by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun update(item: RecipientEntity)

    /**
     * Counts every row, including inactive and deleted recipients.
     */
    @Query("SELECT COUNT(*) FROM recipients")
    suspend fun count(): Int

    /**
     * Also counts deleted and inactive rows, so a result above 0 means the externalId is already
     * used by some row.
     */
    @Query("SELECT COUNT(*) FROM recipients WHERE externalId = :externalId")
    suspend fun countByExternalId(externalId: String): Int
}
