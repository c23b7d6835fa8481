package ru.calvelio.social.data.repo

import java.time.YearMonth
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.calc.ReportRecipientRules
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.domain.model.BlockTotal
import ru.calvelio.social.domain.model.ReportPeriod

// Assembles acts for a recipient and for a worker over a report period.
class SocialRepository(
    private val entryDao: ServiceEntryDao,
    private val workerDao: WorkerDao,
    private val recipientDao: RecipientDao,
    private val settingsDao: SettingsDao
) {
    suspend fun getActData(recipientId: String, period: ReportPeriod): ActData {
        val recipient = recipientDao.getById(recipientId)
            ?: error("Получатель не найден")
        // Inactive or deleted recipients get no act, and the worker-period listing relies on this
        // throw to skip them.
        if (!ReportRecipientRules.includeInReport(recipient.active, recipient.deletedAt)) {
            error("Получатель удалён из списка — акт не формируется")
        }
        
        val pricing = getPricingForRecipient(recipientId)
        val monthLines = pricing.lines.filter { period.contains(it.serviceDate) }
        
        // Every block gets an entry, empty when it has no lines, ordered by service sort order and
        // then by name.
        val linesByBlock = ActBlock.values().associateWith { block ->
            monthLines.filter { it.block == block }.sortedWith(compareBy({ it.serviceSortOrder }, { it.serviceName }))
        }

        val settings = settingsDao.get()
        val cap = socialCapCents(recipient, settings)
        
        val socialTotal = linesByBlock[ActBlock.SOCIAL].orEmpty().sumOf { it.amountCents }
        // Only the SOCIAL block is limited by the recipient's cap; the other blocks stay payable
        // in full.
        val socialPayable = RecipientPaymentRules.socialPayableCents(socialTotal, cap)
        
        val normTotal = linesByBlock[ActBlock.ABOVE_NORM].orEmpty().sumOf { it.amountCents }
        val addTotal = linesByBlock[ActBlock.ADDITIONAL].orEmpty().sumOf { it.amountCents }
        // For example, social payable 3000 plus above-norm 1000 plus additional 500 gives 4500
        // payable cents.
        val additionalTotal = normTotal + addTotal

        val totals = ActBlock.values().associateWith { block ->
            val items = linesByBlock[block].orEmpty()
            BlockTotal(
                qty = items.sumOf { it.qty },
                fullAmountCents = items.sumOf { it.amountCents },
                payableCents = if (block == ActBlock.SOCIAL) socialPayable else items.sumOf { it.amountCents }
            )
        }

        // One name per distinct worker; workers with no stored record are left out.
        val workerFios = monthLines.map { it.workerId }.distinct()
            .mapNotNull { workerDao.getById(it)?.fio }

        // monthsWorked counts distinct service dates, not calendar months.
        val monthLabel = ActData(
            recipient = recipient,
            month = period.month,
            linesByBlock = linesByBlock,
            totalsByBlock = totals,
            totalFullAmountCents = monthLines.sumOf { it.amountCents },
            totalPayableCents = socialPayable + additionalTotal,
            monthsWorked = monthLines.map { it.serviceDate }.distinct().size,
            workerFios = workerFios,
            period = period
        )
        
        return monthLabel
    }

    suspend fun getActData(recipientId: String, month: YearMonth): ActData =
        getActData(recipientId, ReportPeriod.month(month))

    // Recipients whose act cannot be built are skipped; acts without any lines are dropped.
    suspend fun getActsForWorkerPeriod(workerId: String, period: ReportPeriod): List<ActData> {
        val entries = entryDao.getForWorkerPeriod(workerId, period.start.toString(), period.end.toString())
        return entries.map { it.recipientId }.distinct().mapNotNull { 
            // Any failure, such as a missing recipient or one excluded from the report, drops that
            // recipient instead of failing the whole list.
            try { getActData(it, period) } catch (e: Throwable) { null }
        }.filter { data -> ActBlock.values().any { block -> data.linesByBlock[block].orEmpty().isNotEmpty() } }.sortedBy { it.recipient.fullName }
    }

    suspend fun getActsForWorkerMonth(workerId: String, month: YearMonth): List<ActData> =
        getActsForWorkerPeriod(workerId, ReportPeriod.month(month))
}
