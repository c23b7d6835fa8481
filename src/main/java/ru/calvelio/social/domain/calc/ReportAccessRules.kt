package ru.calvelio.social.domain.calc

import java.time.LocalDate

/**
 * Правила окна редактирования отчёта.
 * Чистые функции.
 */
object ReportAccessRules {

    /** Дней после конца периода (и после сегодня) до закрытия редактирования */
    const val EDIT_DAYS = 10L

    /**
     * Never earlier than today plus 10 days, even for long-past periods.
     */
    fun editUntil(periodEnd: LocalDate, today: LocalDate): LocalDate =
        maxOf(periodEnd.plusDays(EDIT_DAYS), today.plusDays(EDIT_DAYS))

    /**
     * The editUntil day itself is still open; null means no window.
     */
    fun inWindow(editUntil: LocalDate?, today: LocalDate): Boolean =
        editUntil != null && !today.isAfter(editUntil)

    /**
     * The first version is 1.
     */
    fun nextVersion(existingVersion: Int?): Int = (existingVersion ?: 0) + 1

    /** Кредит расходуется, если периода ещё нет или окно редактирования закрыто. */
    fun usesCredit(periodExists: Boolean, inWindow: Boolean): Boolean = !periodExists || !inWindow
}
