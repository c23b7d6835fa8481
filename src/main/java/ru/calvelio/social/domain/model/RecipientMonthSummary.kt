package ru.calvelio.social.domain.model

import ru.calvelio.social.data.db.entity.RecipientEntity

/** Сводка "получатель / месяц": тарификация и число посещений. */
data class RecipientMonthSummary(
    val recipient: RecipientEntity,
    val pricing: PricingResult,
    val visitsCount: Int
)
