package ru.calvelio.social.data.repo

import java.time.LocalDate
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.AssignmentEntity
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import ru.calvelio.social.domain.calc.CatalogDates
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.EntryCalcInput
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.PriceBlock
import ru.calvelio.social.domain.model.RecipientType
import ru.calvelio.social.domain.model.ServiceBlock
import ru.calvelio.social.domain.model.ServiceUnit
import ru.calvelio.social.util.AppDate

/**
 * Фасад над DAO.
 */
class SocialRepository(
    private val recipientDao: RecipientDao,
    private val assignmentDao: AssignmentDao,
    private val settingsDao: SettingsDao,
) {

    // ────────── Классификация ──────────

    suspend fun setRecipientSubstitute(
        recipientId: String,
        workerId: String,
        substitute: Boolean,
        reason: String?,
    ) {
        // An unknown recipient returns here with nothing changed and nothing logged.
        val recipient = recipientDao.getById(recipientId) ?: return
        val newType = if (substitute) "SUBSTITUTE" else "PRIMARY"
        // The note is kept only when marking a substitute; a null, empty or whitespace-only reason
        // becomes null, and switching back to PRIMARY clears the note.
        val trimmedNote = if (substitute) reason?.trim().takeIf { !it.isNullOrEmpty() } else null

        // Only the first assignment of this worker for the recipient is retyped; if there is none,
        // a new one is inserted.
        val active = assignmentDao.getForRecipient(recipientId).firstOrNull { it.workerId == workerId }
        if (active != null) {
            assignmentDao.update(active.copy(type = newType, note = trimmedNote))
        } else {
            // Назначения не было — создаём активное.
            val (workerFio, workerOrg) = workerOrg(workerId)
            assignmentDao.insertAll(
                listOf(
                    AssignmentEntity(
                        id = "${recipientId}_$workerId",
                        recipientId = recipientId,
                        workerId = workerId,
                        startDate = AppDate.today().toString(),
                        endDate = null,
                        type = newType,
                        note = trimmedNote,
                        workerFio = workerFio,
                        workerOrg = workerOrg,
                    ),
                ),
            )
        }
        logAction(
            action = "recipient_substitute",
            entityType = "recipient",
            entityId = recipientId,
            payload = listOfNotNull(recipient.fio, newType, trimmedNote).joinToString("|"),
        )
    }

    /** Потолок соцсоставляющей получателя с учётом ПМ из настроек. */
    private fun socialCapCents(recipient: RecipientEntity, settings: AppSettingsEntity?): Long {
        val pm = RecipientPaymentRules.resolvePmCents(
            settings?.pmCents,
            recipient.pmCents,
        )
        return RecipientPaymentRules.socialCapCents(
            recipient.pensionCents,
            pm,
        )
    }

    /**
     * Only a positive cap counts as PAID; zero or a negative cap gives FREE.
     */
    private fun recipientType(recipient: RecipientEntity, settings: AppSettingsEntity?): RecipientType =
        if (socialCapCents(recipient, settings) > 0L) RecipientType.PAID else RecipientType.FREE

    // ────────── Настройки ──────────

    suspend fun updateSettings(item: AppSettingsEntity) {
        settingsDao.insert(item)
        logAction("settings_update", "settings", "1", item.department)
    }

    // ────────── Доменные функции ──────────

    private fun buildInputs(entries: List<ServiceEntryEntity>, catalog: CatalogSnapshot): List<EntryCalcInput> {
        val result = mutableListOf<EntryCalcInput>()
        for (e in entries) {
            // Entries whose service is missing from the catalog are dropped without error, so the
            // result can be shorter than the input.
            val service = catalog.service(e.serviceId) ?: continue
            // Unknown or null block and unit names fall back to SOCIAL and COUNT instead of
            // failing.
            val block = enumOrDefault(service.block, ServiceBlock.SOCIAL)
            val unit = enumOrDefault(e.unit, ServiceUnit.COUNT)
            // The date must be ISO yyyy-MM-dd; otherwise parse throws and the whole build fails.
            val effective = LocalDate.parse(e.serviceDate)
            // An unrecognised norm period becomes null rather than an error.
            val normPeriod = e.normPeriod?.let { runCatching { NormPeriod.valueOf(it) }.getOrNull() }
            result += EntryCalcInput(
                id = e.id,
                workerId = e.workerId,
                serviceId = e.serviceId,
                serviceName = service.name,
                serviceSort = service.sortOrder,
                serviceBlock = block,
                serviceUnit = unit,
                serviceCategory = service.category,
                serviceDate = effective,
                quantity = e.quantity,
                socialPriceCents = e.socialPriceCents,
                abovePriceCents = e.abovePriceCents,
                additionalPriceCents = e.additionalPriceCents,
                normPeriod = normPeriod,
                normQty = e.normQty,
                recordedAt = e.createdAt,
            )
        }
        return result
    }

    private fun priceFor(prices: List<PriceEntity>, block: PriceBlock, date: LocalDate): Long =
        CatalogDates.priceCents(prices, block, date)

    /** Актуальная строка нормы на дату. */
    private fun normFor(norms: List<NormEntity>, date: LocalDate): NormEntity? =
        CatalogDates.norm(norms, date)

    // ────────── Хелперы ──────────

    private inline fun <reified T : Enum<T>> enumOrDefault(name: String?, fallback: T): T =
        name?.let { runCatching { enumValueOf<T>(it) }.getOrNull() } ?: fallback

}
