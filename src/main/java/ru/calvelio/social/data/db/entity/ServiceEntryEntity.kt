package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Одна оказанная услуга (таблица `service_entries`).
 */
@Entity(
    tableName = "service_entries",
    indices = [
        Index(value = ["visitId"]),
        Index(value = ["recipientId"]),
        Index(value = ["workerId"]),
        Index(value = ["serviceId"]),
        Index(value = ["serviceDate"]),
    ],
)
/**
 * The same service may be entered more than once for a recipient, worker and date. Money is stored
 * as whole cents in Long.
 */
data class ServiceEntryEntity(
    @PrimaryKey val id: String,
    val visitId: String,
    val recipientId: String,
    val workerId: String,
    val serviceId: String,
    val serviceDate: String,
    val quantity: Int,
    val unit: String,
    val socialPriceCents: Long,
    val abovePriceCents: Long,
    val additionalPriceCents: Long,
    val normPeriod: String?,
    val normQty: Int?,
    val createdAt: Long,
    val updatedAt: Long,
    // Мягкое удаление: время удаления; null — запись активна.
    val deletedAt: Long? = null,
)
