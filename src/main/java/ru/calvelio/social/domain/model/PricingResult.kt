/*
 * Combines entry calculations; lines and sums are recomputed from entries on every access, not
 * stored.
 */
package ru.calvelio.social.domain.model

data class PricingResult(val entries: List<EntryCalculation>) {
    val lines: List<CalculatedLine> get() = entries.flatMap { it.lines }
    val accruedCents: Long get() = entries.sumOf { it.accruedCents }
    val payableCents: Long get() = entries.sumOf { it.payableCents }

    /**
     * Groups lines by block, and blocks without lines get no map key.
     */
    fun totalsByBlock(): Map<ActBlock, BlockTotal> =
        lines.groupBy { it.block }.mapValues { (_, ls) ->
            BlockTotal(
                qty = ls.sumOf { it.qty },
                accruedCents = ls.sumOf { it.amountCents },
                payableCents = ls.sumOf { it.payableCents },
            )
        }
}
