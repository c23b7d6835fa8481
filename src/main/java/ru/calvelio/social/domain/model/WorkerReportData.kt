/*
 * Holds a worker's monthly report rows, split into primary and substitute lists, and adds them up
 * into totals. totals() reads both lists through allRows and sums every count and cent field over
 * all rows. The period defaults to the whole month but can be passed in separately.
 */
package ru.calvelio.social.domain.model

import java.time.YearMonth

import ru.calvelio.social.data.db.entity.WorkerEntity

/** Готовые данные ведомости работника за месяц. */
data class WorkerReportData(
    val worker: WorkerEntity,
    val month: YearMonth,
    val primaryRows: List<WorkerReportRow>,
    val substituteRows: List<WorkerReportRow>,
    /** По умолчанию — весь [month]. */
    val period: ReportPeriod = ReportPeriod.month(month)
) {
    /**
     * Primary rows come before substitute rows. A new list is built on each access, which is why
     * totals() reads it only once.
     */
    val allRows: List<WorkerReportRow> get() = primaryRows + substituteRows

    fun totals(): WorkerReportTotals {
        val rows = allRows
        return WorkerReportTotals(
            visits = rows.sumOf { it.visits },
            socialQty = rows.sumOf { it.socialQty },
            aboveQty = rows.sumOf { it.aboveQty },
            additionalQty = rows.sumOf { it.additionalQty },
            socialAmountCents = rows.sumOf { it.socialAmountCents },
            aboveAmountCents = rows.sumOf { it.aboveAmountCents },
            additionalAmountCents = rows.sumOf { it.additionalAmountCents },
            accruedCents = rows.sumOf { it.accruedCents },
            payableCents = rows.sumOf { it.payableCents }
        )
    }
}
