package ru.calvelio.social.domain.model

/** Calculation result for one entry. */
data class EntryCalculation(
    val input: EntryCalcInput,
    val socialQty: Int,
    val aboveQty: Int,
    val additionalQty: Int,
    val socialAmountCents: Long,
    val aboveAmountCents: Long,
    val additionalAmountCents: Long,
    /** Accrued amount. */
    val accruedCents: Long,
    /** Payable amount. */
    val payableCents: Long,
    val lines: List<CalculatedLine>,
)
