package ru.calvelio.social.domain.calc

import java.time.LocalDate
import java.time.temporal.WeekFields
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.EntryCalcInput
import ru.calvelio.social.domain.model.EntryCalculation
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.PricingResult
import ru.calvelio.social.domain.model.RecipientType
import ru.calvelio.social.domain.model.ServiceBlock

/**
 * Движок расчёта. Чистые функции, без Android.
 *
 * Алгоритм для социальной услуги:
 *  1) группируем записи по ключу окна ([serviceId] + бакет [norm_period] по дате);
 *  2) внутри окна идём по записям в порядке (дата, момент добавления);
 *  3) делим объём: остаток нормы = max(0, norm_qty - уже учтено в этом окне) -> социальный блок,
 *     остальное -> блок «сверх нормы»;
 *  4) суммы: social = social_units × social_price; above = above_units × above_price;
 *     к оплате = (право на бесплатно ? 0 : social) + above.
 * Для дополнительной услуги всё уходит в блок дополнительных услуг.
 *
 * Счётчик учёта нормы ведётся только внутри одного расчёта и живёт в памяти.
 */
object PricingEngine {

    fun calculate(inputs: List<EntryCalcInput>, recipientType: RecipientType): PricingResult {
        // Norm goes to earlier services first. entryId breaks ties when date and createdAt match,
        // so the split is the same on every run.
        val ordered = inputs.sortedWith(
            compareBy<EntryCalcInput> { it.serviceDate }.thenBy { it.createdAt }.thenBy { it.entryId }
        )

        // бакет учёта нормы: serviceId + детерминированный ключ периода + размер нормы
        val normUsed = LinkedHashMap<String, Int>()
        val results = ArrayList<EntryCalculation>(ordered.size)

        for (e in ordered) {
            results += if (e.serviceBlock == ServiceBlock.ADDITIONAL) {
                calculateAdditional(e, recipientType)
            } else {
                calculateSocial(e, recipientType, normUsed)
            }
        }
        return PricingResult(results)
    }

    private fun calculateAdditional(e: EntryCalcInput, recipientType: RecipientType): EntryCalculation {
        // Negative quantities count as zero; a zero quantity still gives an EntryCalculation but
        // no lines.
        val qty = e.quantity.coerceAtLeast(0)
        val amount = qty * e.additionalPriceCents
        val line = CalculatedLine(
            entryId = e.entryId,
            workerId = e.workerId,
            serviceId = e.serviceId,
            serviceName = e.serviceName,
            serviceSortOrder = e.serviceSortOrder,
            serviceCategory = e.serviceCategory,
            serviceDate = e.serviceDate,
            block = ActBlock.ADDITIONAL,
            qty = qty,
            unitLabel = e.serviceUnit.shortLabel(),
            times = if (e.serviceUnit.isMetered) 1 else qty,
            priceCents = e.additionalPriceCents,
            amountCents = amount,
            payableCents = amount,
        )
        return EntryCalculation(
            input = e,
            socialQty = 0,
            aboveQty = 0,
            additionalQty = qty,
            socialAmountCents = 0L,
            aboveAmountCents = 0L,
            additionalAmountCents = amount,
            accruedCents = amount,
            payableCents = amount, // дополнительная услуга — получателю к оплате (без скидки)
            lines = if (qty > 0) listOf(line) else emptyList(),
        )
    }

    private fun calculateSocial(
        e: EntryCalcInput,
        recipientType: RecipientType,
        normUsed: MutableMap<String, Int>,
    ): EntryCalculation {
        val qty = e.quantity.coerceAtLeast(0)
        // A missing period means a month; a missing norm means 0, so everything falls above the
        // norm.
        val period = e.normPeriod ?: NormPeriod.MONTH
        val normQty = e.normQty?.coerceAtLeast(0) ?: 0
        // normQty is part of the key, so entries with different norm sizes for one service and
        // window are counted separately.
        val bucketKey = "${e.serviceId}|${windowKey(e.serviceDate, period)}|$normQty"

        val used = normUsed[bucketKey] ?: 0
        val remaining = (normQty - used).coerceAtLeast(0)
        val metered = e.serviceUnit.isMetered
        // A metered entry uses one norm unit whatever its quantity. Example: norm 2 and metered
        // entries with qty 5, 3, 4: the first two are social at 5 and 3 units, the third is above
        // norm at 4.
        val amountUnits = if (metered) 1 else qty
        // Non-metered example: norm 4, used 3, qty 3 gives 1 social unit and 2 above.
        val socialUnits = minOf(amountUnits, remaining)
        val aboveUnits = amountUnits - socialUnits

        val socialUnitCount: Int
        val aboveUnitCount: Int
        if (metered) {
            // измеряемая услуга расходует из нормы одну единицу,
            // а сумма считается по всему объёму
            socialUnitCount = if (socialUnits > 0) qty else 0
            aboveUnitCount = if (aboveUnits > 0) qty else 0
        } else {
            socialUnitCount = socialUnits
            aboveUnitCount = aboveUnits
        }

        // The counter grows by the whole amount even past the norm; remaining is clamped at 0 so
        // it never goes negative.
        normUsed[bucketKey] = used + amountUnits

        val socialAmount = socialUnitCount * e.socialPriceCents
        val aboveAmount = aboveUnitCount * e.abovePriceCents
        // FREE pays nothing for the social part but still pays above-norm units; socialAmount
        // still counts in accruedCents.
        val payableSocial = if (recipientType == RecipientType.FREE) 0L else socialAmount
        // сумма начислений считается всегда; к оплате — социальная часть (для FREE — 0) плюс сверх нормы
        val totalPayable = payableSocial + aboveAmount

        // At most one social and one above-norm line per entry.
        val lines = mutableListOf<CalculatedLine>()
        if (socialUnitCount > 0) {
            lines += CalculatedLine(
                entryId = e.entryId,
                workerId = e.workerId,
                serviceId = e.serviceId,
                serviceName = e.serviceName,
                serviceSortOrder = e.serviceSortOrder,
                serviceCategory = e.serviceCategory,
                serviceDate = e.serviceDate,
                block = ActBlock.SOCIAL,
                qty = socialUnitCount,
                unitLabel = e.serviceUnit.shortLabel(),
                times = if (e.serviceUnit.isMetered) 1 else socialUnitCount,
                priceCents = e.socialPriceCents,
                amountCents = socialAmount,
                payableCents = payableSocial,
            )
        }
        if (aboveUnitCount > 0) {
            lines += CalculatedLine(
                entryId = e.entryId,
                workerId = e.workerId,
                serviceId = e.serviceId,
                serviceName = e.serviceName,
                serviceSortOrder = e.serviceSortOrder,
                serviceCategory = e.serviceCategory,
                serviceDate = e.serviceDate,
                block = ActBlock.ABOVE_NORM,
                qty = aboveUnitCount,
                unitLabel = e.serviceUnit.shortLabel(),
                times = if (e.serviceUnit.isMetered) 1 else aboveUnitCount,
                priceCents = e.abovePriceCents,
                amountCents = aboveAmount,
                payableCents = aboveAmount,
            )
        }
        return EntryCalculation(
            input = e,
            socialQty = socialUnitCount,
            aboveQty = aboveUnitCount,
            additionalQty = 0,
            socialAmountCents = socialAmount,
            aboveAmountCents = aboveAmount,
            additionalAmountCents = 0L,
            accruedCents = socialAmount + aboveAmount,
            payableCents = totalPayable,
            lines = lines,
        )
    }

    /**
     * Детерминированный ключ бакета периода учёта нормы по календарю.
     */
    private fun windowKey(date: LocalDate, period: NormPeriod): String = when (period) {
        NormPeriod.DAY -> "D:$date"
        // ISO-неделя: понедельник — первый день недели, граница года разрулена weekBasedYear
        NormPeriod.WEEK -> {
            // Example: 2021-01-01 falls in ISO week 53 of 2020, key "W:2020-53", the same window
            // as 2020-12-28.
            val woy = WeekFields.ISO
            "W:${date.get(woy.weekBasedYear())}-${date.get(woy.weekOfWeekBasedYear())}"
        }
        NormPeriod.MONTH -> "M:${date.year}-${date.monthValue}"
    }
}
