/*
 * One computed service line for an act: the entry, worker, service and date it comes from, its
 * block, quantity, unit, price and amounts.
 */
package ru.calvelio.social.domain.model

import java.time.LocalDate

data class CalculatedLine(
    val entryId: String,
    val workerId: String,
    val serviceId: String,
    val serviceName: String,
    val serviceSortOrder: Int,
    val serviceCategory: String = "",
    val serviceDate: LocalDate,
    val block: ActBlock,
    val qty: Int,
    val unitLabel: String,
    val times: Int,
    val priceCents: Long,
    val amountCents: Long,
    val payableCents: Long,
)
