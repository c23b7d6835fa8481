package ru.calvelio.social.data.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per periodKey. Dates are kept as text, so their text format decides how they sort and
 * compare. firstGeneratedAt is a Long, while lastGeneratedAt is text.
 */
@Entity(tableName = "report_period")
data class ReportPeriodEntity(
    @PrimaryKey
    val periodKey: String,

    val startDate: String,

    val endDate: String,

    val firstGeneratedAt: Long,

    val lastGeneratedAt: String,

    // Дата, до которой период можно править.
    val editUntil: String,

    val version: Int = 1,

    // Статус периода, по умолчанию ACTIVE.
    val status: String = "ACTIVE",

    // Происхождение периода, по умолчанию CREDIT.
    val source: String = "CREDIT",
)
