package ru.calvelio.social.data.db.entity

/**
 * Visit record; deletedAt defaults to null, so new visits carry no deletion time.
 */
data class VisitEntity(
    val id: String,
    val recipientId: String,
    val workerId: String,
    val serviceDate: String,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
)
