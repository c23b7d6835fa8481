package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Справочник услуг (таблица `services`).
 */
@Entity(
    tableName = "services",
    indices = [
        Index(value = ["block"]),
        Index(value = ["sortOrder"]),
        Index(value = ["category"]),
    ],
)
/**
 * The code column is not unique; services are looked up by id. The indices speed up lookups and
 * sorting by block, sortOrder and category.
 */
data class ServiceEntity(
    @PrimaryKey val id: String,
    val code: String,
    val name: String,
    val category: String,
    val block: String,
    val unit: String,
    val inputType: String,
    val sortOrder: Int,
    // Признак активности услуги, по умолчанию true.
    val active: Boolean = true,
)
