package ru.calvelio.social.domain.calc

import java.time.LocalDate
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.domain.model.PriceBlock

/**
 * Резолв актуальной цены/нормы по дате услуги.
 * Берём ревизию, в которой [validFrom] <= date <= (validTo ?: +inf), для validFrom — максимальный ≤ date.
 * Если такой нет — последнюю начавшуюся не позже даты, иначе самую раннюю.
 */
object CatalogDates {

    fun priceCents(prices: List<PriceEntity>, block: PriceBlock, date: LocalDate): Long {
        // Dates are compared as strings, so validFrom and validTo must be ISO yyyy-MM-dd like
        // LocalDate.toString(); then string order matches date order.
        val d = date.toString()
        val active = prices
            .filter { it.block == block.name && it.validFrom <= d && (it.validTo == null || it.validTo >= d) }
            .maxByOrNull { it.validFrom }   // ближайшая ревизия, начавшаяся не позже даты
        // Fallbacks: the latest revision started by the date, even if it has expired, then the
        // earliest revision; 0 only when the block has no prices.
        return active?.amountCents
            ?: prices.filter { it.block == block.name && it.validFrom <= d }.maxByOrNull { it.validFrom }?.amountCents
            ?: prices.filter { it.block == block.name }.minByOrNull { it.validFrom }?.amountCents
            ?: 0L
    }

    /**
     * Same resolution as priceCents; null only for an empty list.
     */
    fun norm(norms: List<NormEntity>, date: LocalDate): NormEntity? {
        val d = date.toString()
        return norms
            .filter { it.validFrom <= d && (it.validTo == null || it.validTo >= d) }
            .maxByOrNull { it.validFrom }
            ?: norms.filter { it.validFrom <= d }.maxByOrNull { it.validFrom }
            ?: norms.minByOrNull { it.validFrom }
    }
}
