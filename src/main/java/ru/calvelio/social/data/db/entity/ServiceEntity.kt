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
        Index(value = ["code"], unique = true),
        Index(value = ["block"]),
    ],
)
/**
 * The code column is unique, so two services with different ids can never share a code. The index
 * on block speeds up lookups by block.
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
