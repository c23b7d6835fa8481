/*
 * Room table of departments, each tied to a district id, with an active flag and timestamps.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "departments")
data class DepartmentEntity(
    @PrimaryKey val id: String,
    val districtId: String,
    val name: String,
    val active: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
