/*
 * Sums for one act block: quantity plus accrued and payable amounts.
 */
package ru.calvelio.social.domain.model

data class BlockTotal(val qty: Int, val accruedCents: Long, val payableCents: Long)
