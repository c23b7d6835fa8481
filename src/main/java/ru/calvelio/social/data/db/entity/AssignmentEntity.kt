/*
 * Room table pairing a recipient id with a worker id from a start date to an optional end date,
 * with dates stored as strings.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "assignments")
data class AssignmentEntity(
    @PrimaryKey val id: String,
    val recipientId: String,
    val workerId: String,
    val startDate: String,
    val endDate: String?,
    val type: String,
    val reason: String?,
    val departmentId: String? = null,
    val districtId: String? = null
)
