package ru.calvelio.social.data.repo

import java.time.YearMonth
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.domain.calc.PricingEngine
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.calc.ReportRecipientRules
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.domain.model.WorkerReportRow

class SocialRepository(
    private val workerDao: WorkerDao,
    private val recipientDao: RecipientDao,
    private val assignmentDao: AssignmentDao,
    private val settingsDao: SettingsDao,
    private val entryDao: ServiceEntryDao,
) {

    // ---------------- Отчёт соцработника ----------------

    /**
     * Отчёт по сотруднику за период — только подопечные, у которых есть
     * услуги этого исполнителя с датой внутри периода.
     */
    suspend fun getWorkerReport(workerId: String, period: ReportPeriod): WorkerReportData {
        // A missing worker throws IllegalStateException rather than giving an empty report.
        val worker = checkNotNull(workerDao.getById(workerId)) { "Соцработник не найден" }
        val entries = entryDao.getForWorkerPeriod(workerId, period.start.toString(), period.end.toString())
        val recipientIds = entries.map { it.recipientId }.distinct()
        val catalog = getCatalog()
        val settings = settingsDao.get()
        val rows = mutableListOf<WorkerReportRow>()
        val substituteRows = mutableListOf<WorkerReportRow>()
        for (recipientId in recipientIds) {
            // A recipient id with no stored recipient is skipped.
            val recipient = recipientDao.getById(recipientId) ?: continue
            // Включаем подопечного только если он активен и не удалён.
            if (!ReportRecipientRules.includeInReport(recipient.active, recipient.deletedAt)) continue
            // Считаем по всем записям подопечного, а в отчёт берём только строки
            // нужного сотрудника в периоде.
            val all = buildInputs(entryDao.getForRecipient(recipientId), catalog)
            // Entries of other workers and other dates feed the calculation too, so the block and
            // amount of this worker's lines are the ones seen on the recipient's full history.
            val calc = PricingEngine.calculate(all, recipientType(recipient, settings))
            val recipientLines = calc.lines.filter { it.workerId == workerId && period.contains(it.serviceDate) }
            if (recipientLines.isEmpty()) continue
            // Visits count distinct service dates, so several services on one day make one visit.
            val visits = recipientLines.map { it.serviceDate }.distinct().size
            // If several assignments name this worker, only the first one returned is used.
            val assignment = assignmentDao.getForRecipient(recipientId)
                .firstOrNull { it.workerId == workerId }
            // With no assignment for this worker, the recipient is reported as a primary one.
            val assignmentType = assignment?.type ?: "PRIMARY"
            // A reason is kept only for substitute assignments; a blank reason or "manual" gives
            // null.
            val substituteReason = assignment
                ?.takeIf { assignmentType == "SUBSTITUTE" }
                ?.reason
                ?.trim()
                ?.takeIf { it.isNotEmpty() && it != "manual" }
            val row = buildReportRow(
                recipient = recipient,
                visits = visits,
                lines = recipientLines,
                substituteReason = substituteReason,
                socialCapCents = socialCapCents(recipient, settings),
            )
            if (assignmentType == "SUBSTITUTE") {
                substituteRows += row
            } else {
                rows += row
            }
        }
        // sortedBy on a Boolean puts non-book recipients first and is stable, so each group keeps
        // the order of first appearance in the entries.
        return WorkerReportData(
            worker,
            period.month,
            rows.sortedBy { it.recipient.isBookRecipient },
            substituteRows.sortedBy { it.recipient.isBookRecipient },
            period,
        )
    }

    /** Месячный вариант. */
    suspend fun getWorkerReport(workerId: String, month: YearMonth): WorkerReportData =
        getWorkerReport(workerId, ReportPeriod.month(month))

    private fun buildReportRow(
        recipient: RecipientEntity,
        visits: Int,
        lines: List<CalculatedLine>,
        substituteReason: String? = null,
        socialCapCents: Long,
    ): WorkerReportRow {
        val social = lines.filter { it.block == ActBlock.SOCIAL }
        val above = lines.filter { it.block == ActBlock.ABOVE_NORM }
        val additional = lines.filter { it.block == ActBlock.ADDITIONAL }
        val socialTotal = social.sumOf { it.amountCents }
        // Сумма к оплате по соцнорме с учётом лимита.
        val socialPayable = RecipientPaymentRules.socialPayableCents(socialTotal, socialCapCents)
        // Above-norm and additional amounts are paid in full. Only the social block goes through
        // the cap.
        val payment = (above + additional).sumOf { it.amountCents }
        // normAmountCents and grandTotalCents keep uncapped sums. socialAmountCents and
        // recipientAmountCents use the capped social amount.
        return WorkerReportRow(
            recipient = recipient,
            visits = visits,
            normQuantity = social.sumOf { it.times },
            aboveQuantity = above.sumOf { it.times },
            additionalQuantity = additional.sumOf { it.times },
            normAmountCents = social.sumOf { it.amountCents },
            aboveAmountCents = above.sumOf { it.amountCents },
            additionalAmountCents = additional.sumOf { it.amountCents },
            socialAmountCents = socialPayable,
            paymentAmountCents = payment,
            grandTotalCents = lines.sumOf { it.amountCents },
            recipientAmountCents = socialPayable + payment,
            normByService = quantitiesByService(social),
            aboveByService = quantitiesByService(above),
            additionalByService = quantitiesByService(additional),
            substituteReason = substituteReason,
        )
    }

    /** Количество единиц услуг в разрезе serviceId, порядок — как в расчёте. */
    private fun quantitiesByService(lines: List<CalculatedLine>): Map<String, Int> =
        lines.groupBy { it.serviceId }.mapValues { (_, sl) -> sl.sumOf { it.times } }
}
