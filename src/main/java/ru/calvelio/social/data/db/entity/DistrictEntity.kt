/*
 * Room table of districts, each with a name, an active flag and creation and update timestamps.
 */
package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "districts")
data class DistrictEntity(
    @PrimaryKey val id: String,
    val name: String,
    val active: Boolean,
    val createdAt: Long,
    val updatedAt: Long
)
