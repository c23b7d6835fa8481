package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Справочник работников. */
@Entity(tableName = "workers")
data class WorkerEntity(
    @PrimaryKey val id: String,
    val fio: String,
    val active: Boolean = true,
    val departmentId: String? = null,
    val position: String? = null,
    val phone: String? = null,
)
