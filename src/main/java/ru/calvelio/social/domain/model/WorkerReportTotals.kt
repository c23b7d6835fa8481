package ru.calvelio.social.domain.model

/** Итоговые суммы отчёта. */
data class WorkerReportTotals(
    val visits: Int,
    val socialQty: Int,
    val aboveQty: Int,
    val additionalQty: Int,
    val socialAmountCents: Long,
    val aboveAmountCents: Long,
    val additionalAmountCents: Long,
    val accruedCents: Long,
    val payableCents: Long,
)
