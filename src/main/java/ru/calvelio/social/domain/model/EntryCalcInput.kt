package ru.calvelio.social.domain.model

import java.time.LocalDate

/** Price-relevant data of one entry, used as input for the calculation. */
data class EntryCalcInput(
    val entryId: String,
    val workerId: String,
    val serviceId: String,
    val serviceName: String,
    val serviceSortOrder: Int,
    val serviceBlock: ServiceBlock,
    val serviceUnit: ServiceUnit,
    /** Service category name. */
    val serviceCategory: String = "",
    val serviceDate: LocalDate,
    val quantity: Int,
    val socialPriceCents: Long,
    val abovePriceCents: Long,
    val additionalPriceCents: Long,
    val normPeriod: NormPeriod?,
    val normQty: Int?,
    val createdAt: Long,
)
