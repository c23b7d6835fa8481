/*
 * Holds one recipient's computed act for a month: service lines and totals grouped by block,
 * overall accrued and payable sums, visit count and worker names.
 */
package ru.calvelio.social.domain.model

import java.time.YearMonth
import ru.calvelio.social.data.db.entity.RecipientEntity

data class ActData(
    val recipient: RecipientEntity,
    val month: YearMonth,
    val linesByBlock: Map<ActBlock, List<CalculatedLine>>,
    val totalsByBlock: Map<ActBlock, BlockTotal>,
    val accruedCents: Long,
    val payableCents: Long,
    val visitsCount: Int,
    val workerNames: List<String>,
    /** Период отчёта. По умолчанию — полный месяц. */
    val period: ReportPeriod = ReportPeriod.month(month),
)
