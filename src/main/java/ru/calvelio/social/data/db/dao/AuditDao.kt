package ru.calvelio.social.data.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import ru.calvelio.social.data.db.entity.AuditLogEntity

@Dao
interface AuditDao {
    @Insert
    suspend fun insert(item: AuditLogEntity)

    @Query("SELECT * FROM audit_log ORDER BY createdAt DESC LIMIT :limit")
    fun observeRecent(limit: Int): Flow<List<AuditLogEntity>>

    @Query(
        """
        SELECT * FROM audit_log
        WHERE (:action IS NULL OR action = :action)
        AND (:fromTime IS NULL OR createdAt >= :fromTime)
        AND (:toTime IS NULL OR createdAt <= :toTime)
        ORDER BY createdAt DESC
        LIMIT :limit
        """
    )
    fun observeFiltered(action: String?, fromTime: Long?, toTime: Long?, limit: Int): Flow<List<AuditLogEntity>>

    @Query("SELECT DISTINCT action FROM audit_log ORDER BY action")
    fun observeActions(): Flow<List<String>>
}
