/*
 * Models a reporting period that stays inside one calendar month and is validated on construction.
 * From it the code derives the month, a key, a display title, a file suffix and an edit deadline.
 * A full-month period uses month-style values, while a partial period shows both dates. The
 * companion builds full-month periods or parses two ISO dates.
 */
package ru.calvelio.social.domain.model

import java.time.LocalDate
import java.time.YearMonth

import ru.calvelio.social.util.AppDate

/**
 * Расчётный период отчёта. Начало и конец периода лежат внутри одного месяца.
 */
data class ReportPeriod(
    val start: LocalDate,
    val end: LocalDate
) {
    init {
        require(!start.isAfter(end)) { "Начало периода позже его окончания" }
        // Both dates must fall in the same YearMonth, so 2024-01-30..2024-02-02 fails with
        // IllegalArgumentException.
        require(YearMonth.from(start) == YearMonth.from(end)) {
            "Период должен находиться внутри одного месяца"
        }
    }

    val month: YearMonth get() = YearMonth.from(start)
    val isFullMonth: Boolean
        get() = start == month.atDay(1) && end == month.atEndOfMonth()

    /**
     * The full January 2024 gives "2024-01", while 2024-01-05..2024-01-20 gives
     * "2024-01-05..2024-01-20".
     */
    val key: String
        get() = if (isFullMonth) month.toString() else "$start..$end"

    /** Последний день, до которого данные периода ещё можно править. */
    val editWindowEnd: LocalDate get() = end.plusDays(EDIT_DAYS)

    fun contains(date: LocalDate): Boolean = !date.isBefore(start) && !date.isAfter(end)

    val title: String
        get() = if (isFullMonth) {
            "${AppDate.monthTitleCapitalized(month)} г."
        } else {
            "с ${AppDate.format(start)} по ${AppDate.format(end)}"
        }

    val fileSuffix: String
        get() = if (isFullMonth) AppDate.monthTitleEnglish(month) else "${start}_${end}"

    companion object {
        /**
         * editWindowEnd adds this many days to end, so an end of 2024-01-31 gives 2024-02-10.
         */
        const val EDIT_DAYS = 10L

        fun month(month: YearMonth): ReportPeriod =
            ReportPeriod(month.atDay(1), month.atEndOfMonth())

        fun current(): ReportPeriod = month(YearMonth.now(AppDate.zone))

        fun parse(start: String, end: String): ReportPeriod =
            ReportPeriod(LocalDate.parse(start), LocalDate.parse(end))
    }
}
