/*
 * Picks a service's catalog price for a date and maps unit and norm codes to Russian labels.
 */
package ru.calvelio.social.ui.screens

import java.time.LocalDate
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.PriceBlock

internal fun servicePriceCents(
    service: ServiceEntity,
    catalog: CatalogSnapshot,
    date: LocalDate,
): Long? {
    val prices = catalog.pricesByService[service.id] ?: return null
    val block =
        if (service.block == PriceBlock.ADDITIONAL.name) PriceBlock.ADDITIONAL else PriceBlock.SOCIAL
    // Даты хранятся строками ISO, поэтому сравниваются лексикографически
    val isoDate = date.toString()
    return prices
        .filter {
            it.block == block.name &&
                it.validFrom <= isoDate &&
                (it.validTo == null || it.validTo >= isoDate)
        }
        .maxByOrNull { it.validFrom }
        ?.amountCents
}

/**
 * Unrecognised unit codes fall back to "раз".
 */
internal fun serviceUnitLabel(unit: String): String = when (unit) {
    "PIECE" -> "шт."
    "LINEAR_METER" -> "п.м."
    "SQUARE_METER" -> "м²"
    else -> "раз"
}

internal fun serviceNormLabel(period: String?, qty: Int?): String {
    if (period == null || qty == null) return "норматив не задан"
    // Any unrecognised period reads as monthly.
    val periodLabel = when (period) {
        "DAY" -> "в день"
        "WEEK" -> "в неделю"
        else -> "в месяц"
    }
    return "норматив: $qty $periodLabel"
}
