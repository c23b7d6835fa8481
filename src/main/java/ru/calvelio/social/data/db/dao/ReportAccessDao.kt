package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.ReportCreditEntity
import ru.calvelio.social.data.db.entity.ReportPeriodEntity

@Dao
interface ReportAccessDao {
    /**
     * periodKey is sorted as text, so DESC gives the newest first only if keys sort that way as
     * strings.
     */
    @Query("SELECT * FROM report_period ORDER BY periodKey DESC")
    suspend fun periods(): List<ReportPeriodEntity>

    /**
     * Credits are the credits column of row id 1; null until that row exists.
     */
    @Query("SELECT credits FROM report_credit WHERE id = 1")
    fun observeCredits(): Flow<Int?>

    @Query("SELECT credits FROM report_credit WHERE id = 1")
    suspend fun credits(): Int?

    @Query("SELECT * FROM report_period WHERE periodKey = :key")
    suspend fun period(key: String): ReportPeriodEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun savePeriod(item: ReportPeriodEntity)

    /**
     * REPLACE overwrites the single row id 1.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveCredit(item: ReportCreditEntity)

    @Query("DELETE FROM report_period")
    suspend fun clearPeriods()

    /**
     * Removes all credits, so credits() returns null afterwards.
     */
    @Query("DELETE FROM report_credit")
    suspend fun clearCredits()
}
