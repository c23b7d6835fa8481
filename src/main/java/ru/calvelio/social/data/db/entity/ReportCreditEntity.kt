package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Счётчик доступных отчётов; по умолчанию строка с id = 1.
 */
@Entity(tableName = "report_credit")
data class ReportCreditEntity(
    @PrimaryKey val id: Int = 1,
    val credits: Int = 0,
    val updatedAt: Long = 0,
)
