package ru.calvelio.social.data.db.entity

/**
 * id defaults to 0L. actorId and payload are nullable, while createdAt is required.
 */
data class AuditLogEntity(
    val id: Long = 0L,
    val actorId: String?,
    val action: String,
    val entityType: String,
    val entityId: String,
    val payload: String?,
    val createdAt: Long
)
