package ru.calvelio.social.visits

import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.calvelio.social.domain.calc.PricingEngine
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.EntryCalcInput
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.RecipientType
import ru.calvelio.social.domain.model.ServiceBlock
import ru.calvelio.social.domain.model.ServiceUnit

/** The pricing rules of [PricingEngine]: norm windows, order, blocks, metered units, bad quantities. */
class PricingEngineTest {

    private var seq = 0

    private fun entry(
        date: String,
        qty: Int,
        period: NormPeriod? = NormPeriod.MONTH,
        norm: Int? = 1,
        service: String = "svc",
        block: ServiceBlock = ServiceBlock.SOCIAL,
        unit: ServiceUnit = ServiceUnit.COUNT,
        createdAt: Long = seq.toLong(),
    ) = EntryCalcInput(
        entryId = "e${seq++}", workerId = "w", serviceId = service, serviceName = service,
        serviceSortOrder = 1, serviceBlock = block, serviceUnit = unit, serviceDate = LocalDate.parse(date),
        quantity = qty, socialPriceCents = 100, abovePriceCents = 150, additionalPriceCents = 80,
        normPeriod = period, normQty = norm, createdAt = createdAt,
    )

    /** (socialQty, aboveQty) of each entry, in input order. */
    private fun split(vararg inputs: EntryCalcInput, type: RecipientType = RecipientType.PAID): List<Pair<Int, Int>> {
        val byId = PricingEngine.calculate(inputs.toList(), type).entries.associateBy { it.input.entryId }
        return inputs.map { byId.getValue(it.entryId).let { c -> c.socialQty to c.aboveQty } }
    }

    @Test
    fun normWindowsPerPeriod() {
        // DAY: the second service the same day is above the norm, the next day starts afresh.
        assertEquals(
            listOf(1 to 0, 0 to 1, 1 to 0),
            split(entry("2025-03-10", 1, NormPeriod.DAY), entry("2025-03-10", 1, NormPeriod.DAY), entry("2025-03-11", 1, NormPeriod.DAY)),
        )
        // WEEK (ISO): Monday and Sunday share a window, the next Monday does not; 2020-12-28 and
        // 2021-01-01 lie in one ISO week across the year's end.
        assertEquals(
            listOf(1 to 0, 0 to 1, 1 to 0),
            split(entry("2025-03-10", 1, NormPeriod.WEEK), entry("2025-03-16", 1, NormPeriod.WEEK), entry("2025-03-17", 1, NormPeriod.WEEK)),
        )
        assertEquals(
            listOf(1 to 0, 0 to 1),
            split(entry("2020-12-28", 1, NormPeriod.WEEK), entry("2021-01-01", 1, NormPeriod.WEEK)),
        )
        // MONTH, and a missing period counts as a month: 31 Jan and 1 Feb are separate windows.
        assertEquals(
            listOf(1 to 0, 0 to 1, 1 to 0),
            split(entry("2025-01-05", 1), entry("2025-01-31", 1, period = null), entry("2025-02-01", 1)),
        )
        // Windows are per service; a missing norm puts everything above it.
        assertEquals(
            listOf(1 to 0, 1 to 0, 0 to 2),
            split(entry("2025-01-05", 1), entry("2025-01-05", 1, service = "other"), entry("2025-01-06", 2, norm = null, service = "third")),
        )
    }

    @Test
    fun earlierServicesTakeTheNormAndTheRestGoesAbove() {
        // Given out of order: the earlier date, then the earlier createdAt take the norm first.
        val late = entry("2025-03-20", 2, norm = 3)
        val sameDaySecond = entry("2025-03-05", 3, norm = 3, createdAt = 200)
        val sameDayFirst = entry("2025-03-05", 1, norm = 3, createdAt = 100)
        assertEquals(listOf(0 to 2, 2 to 1, 1 to 0), split(late, sameDaySecond, sameDayFirst))

        // Amounts from the price snapshots: a split entry gives a social and an above-norm line.
        val result = PricingEngine.calculate(listOf(entry("2025-03-05", 3, norm = 1)), RecipientType.PAID)
        val calc = result.entries.single()
        assertEquals(listOf(ActBlock.SOCIAL, ActBlock.ABOVE_NORM), calc.lines.map { it.block })
        assertEquals(100L, calc.socialAmountCents)
        assertEquals(300L, calc.aboveAmountCents)
        assertEquals(400L, calc.accruedCents)
        assertEquals(400L, calc.payableCents)

        // FREE: the social part is accrued but not payable; above the norm is paid.
        val free = PricingEngine.calculate(listOf(entry("2025-03-05", 3, norm = 1)), RecipientType.FREE).entries.single()
        assertEquals(400L, free.accruedCents)
        assertEquals(300L, free.payableCents)
        assertEquals(listOf(0L, 300L), free.lines.map { it.payableCents })
    }

    @Test
    fun additionalServicesGoToTheirOwnBlockAndArePaidInFull() {
        val result = PricingEngine.calculate(
            listOf(
                entry("2025-03-05", 3, period = null, norm = null, block = ServiceBlock.ADDITIONAL),
                entry("2025-03-05", 1),
            ),
            RecipientType.FREE,
        )
        val additional = result.entries.first { it.input.serviceBlock == ServiceBlock.ADDITIONAL }
        assertEquals(listOf(ActBlock.ADDITIONAL), additional.lines.map { it.block })
        assertEquals(Triple(0, 0, 3), Triple(additional.socialQty, additional.aboveQty, additional.additionalQty))
        assertEquals(240L, additional.additionalAmountCents)
        assertEquals(240L, additional.payableCents)
        // The additional entry used no norm: the social one is still within it.
        assertEquals(1, result.entries.first { it.input.serviceBlock == ServiceBlock.SOCIAL }.socialQty)
        assertEquals(mapOf(ActBlock.ADDITIONAL to 240L, ActBlock.SOCIAL to 0L), result.totalsByBlock().mapValues { it.value.payableCents })
    }

    @Test
    fun meteredEntryUsesOneNormUnitAndCountsOnce() {
        val m = { date: String, qty: Int -> entry(date, qty, norm = 2, unit = ServiceUnit.SQUARE_METER) }
        val result = PricingEngine.calculate(listOf(m("2025-03-01", 5), m("2025-03-02", 3), m("2025-03-03", 4)), RecipientType.PAID)
        assertEquals(listOf(5 to 0, 3 to 0, 0 to 4), result.entries.map { it.socialQty to it.aboveQty })
        assertEquals(listOf(1, 1, 1), result.lines.map { it.times })
        assertEquals(listOf(500L, 300L, 600L), result.lines.map { it.amountCents })
        assertEquals("м²", result.lines.first().unitLabel)
        // An additional metered service counts once too.
        val windows = PricingEngine.calculate(
            listOf(entry("2025-03-01", 7, null, null, block = ServiceBlock.ADDITIONAL, unit = ServiceUnit.LINEAR_METER)),
            RecipientType.PAID,
        ).lines.single()
        assertEquals(Triple(7, 1, 560L), Triple(windows.qty, windows.times, windows.amountCents))
    }

    @Test
    fun zeroOrNegativeQuantityGivesNoLinesAndUsesNoNorm() {
        val result = PricingEngine.calculate(
            listOf(
                entry("2025-03-01", 0),
                entry("2025-03-02", -3),
                entry("2025-03-03", -2, block = ServiceBlock.ADDITIONAL),
                entry("2025-03-04", 1),
            ),
            RecipientType.PAID,
        )
        val (zero, negative, negativeAdditional, later) = result.entries
        listOf(zero, negative, negativeAdditional).forEach {
            assertTrue(it.lines.isEmpty())
            assertEquals(0L, it.accruedCents)
            assertEquals(0L, it.payableCents)
        }
        assertEquals(1 to 0, later.socialQty to later.aboveQty)
        assertEquals(100L, result.accruedCents)
    }
}
