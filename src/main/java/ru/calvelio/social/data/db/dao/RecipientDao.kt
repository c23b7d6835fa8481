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
    @Query("SELECT * FROM recipient WHERE state != 'DELETED' ORDER BY fullName")
    fun observeAllActive(): Flow<List<RecipientEntity>>

    /**
     * These observe queries hide rows whose state is 'DELETED'. A NULL state also fails the !=
     * test and is hidden too.
     */
    @Query("SELECT * FROM recipient WHERE state != 'DELETED' AND districtId = :districtId ORDER BY fullName")
    fun observeForDistrict(districtId: String): Flow<List<RecipientEntity>>

    @Query("SELECT * FROM recipient WHERE state != 'DELETED' AND departmentId = :departmentId ORDER BY fullName")
    fun observeForDepartment(departmentId: String): Flow<List<RecipientEntity>>

    @Query("SELECT * FROM recipient WHERE state != 'DELETED' AND workerId = :workerId ORDER BY fullName")
    fun observeForWorker(workerId: String): Flow<List<RecipientEntity>>

    /**
     * No state filter, so this can return a recipient marked DELETED.
     */
    @Query("SELECT * FROM recipient WHERE id = :id")
    suspend fun getById(id: String): RecipientEntity?

    @Query("SELECT * FROM recipient WHERE state != 'DELETED'")
    suspend fun getActive(): List<RecipientEntity>

    /** Все, включая удалённые. */
    @Query("SELECT * FROM recipient")
    suspend fun getAllIncludingDeleted(): List<RecipientEntity>

    /**
     * REPLACE overwrites rows whose key already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(items: List<RecipientEntity>)

    /**
     * Matches by primary key. If no such row exists, nothing changes and nothing is thrown.
     */
    @Update
    suspend fun update(item: RecipientEntity)

    /**
     * Counts every row, deleted ones included.
     */
    @Query("SELECT COUNT(*) FROM recipient")
    suspend fun count(): Int

    /**
     * Counts deleted rows too. A result of 0 means the externalId was never stored.
     */
    @Query("SELECT COUNT(*) FROM recipient WHERE externalId = :externalId")
    suspend fun countByExternalId(externalId: String): Int
}
