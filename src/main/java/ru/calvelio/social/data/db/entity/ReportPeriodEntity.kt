package ru.calvelio.social.data.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per period_key. Dates are kept as text, so their text format decides how they sort and
 * compare. first_generated_at is a Long, while last_generated_at is text.
 */
@Entity(tableName = "report_periods")
data class ReportPeriodEntity(
    @PrimaryKey
    @ColumnInfo(name = "period_key")
    val periodKey: String,

    @ColumnInfo(name = "start_date")
    val startDate: String,

    @ColumnInfo(name = "end_date")
    val endDate: String,

    @ColumnInfo(name = "first_generated_at")
    val firstGeneratedAt: Long,

    @ColumnInfo(name = "last_generated_at")
    val lastGeneratedAt: String,

    // Дата, до которой период можно править.
    @ColumnInfo(name = "edit_until")
    val editUntil: String,

    val version: Int = 1,

    // Статус периода, по умолчанию ACTIVE.
    val status: String = "ACTIVE",

    // Происхождение периода, по умолчанию CREDIT.
    val source: String = "CREDIT",
)
