/*
 * Room table of audit records, each naming an action on an entity; an id of 0 lets Room assign the
 * key.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "audit_log")
data class AuditLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val actorId: String?,
    val action: String,
    val entityType: String,
    val entityId: String,
    val payload: String?,
    val createdAt: Long
)
