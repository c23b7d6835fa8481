/*
 * Room table row recording one visit: which worker served which recipient on which service date,
 * with creation and update timestamps.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "visits")
data class VisitEntity(
    @PrimaryKey val id: String,
    val recipientId: String,
    val workerId: String,
    val serviceDate: String,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
)
