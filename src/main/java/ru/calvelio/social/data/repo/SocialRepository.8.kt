package ru.calvelio.social.data.repo

import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.data.db.entity.AssignmentEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.util.AppDate

class SocialRepository(
    private val workerDao: WorkerDao,
    private val recipientDao: RecipientDao,
    private val assignmentDao: AssignmentDao,
    private val settingsDao: SettingsDao,
    private val entryDao: ServiceEntryDao,
) {
    /**
     * The caller's type is ignored and recomputed from current settings.
     */
    suspend fun updateRecipient(recipient: RecipientEntity) {
        val settings = settingsDao.get()
        // Пересчитываем тип получателя
        val type = recipientType(recipient, settings)
        recipientDao.update(recipient.copy(type = type.name))
        logAction("recipient_update", "recipient", recipient.id, recipient.fio)
    }

    suspend fun createRecipient(
        workerId: String,
        fio: String,
        address: String,
        apartment: String,
        phone: String,
        pensionCents: Long,
        notes: String,
    ): RecipientEntity {
        // Checked before any insert, so a missing worker leaves no recipient row behind.
        if (workerDao.getById(workerId) == null) {
            throw IllegalArgumentException("Профиль соцработника не найден")
        }
        val settings = settingsDao.get()
        val effectivePm = RecipientPaymentRules.resolvePmCents(settings?.pmCents, null)
        // The type is derived from the resolved minimum, while the stored pmCents is the raw
        // setting or 0.
        val type = RecipientPaymentRules.recipientType(pensionCents, effectivePm)
        val recipientId = UUID.randomUUID().toString()
        val externalId = generateExternalId()
        val recipient = RecipientEntity(
            id = recipientId,
            externalId = externalId,
            fio = fio,
            address = address,
            apartment = apartment,
            phone = phone,
            pensionCents = pensionCents,
            pmCents = settings?.pmCents ?: 0L,
            type = type.name,
            territory = settings?.territory ?: "",
            department = settings?.department ?: "",
            notes = notes,
            true,
            null,
        )
        // The recipient is inserted before the assignment that refers to it.
        recipientDao.insertAll(listOf(recipient))
        val (orgId, orgName) = workerOrg(workerId)
        // Детерминированный id назначения: получатель + соцработник
        val assignment = AssignmentEntity(
            id = "${recipient.id}_$workerId",
            recipientId = recipient.id,
            workerId = workerId,
            startDate = AppDate.today().toString(),
            endDate = null,
            role = "PRIMARY",
            assignedBy = "manual",
            organizationId = orgId,
            organizationName = orgName,
        )
        assignmentDao.insertAll(listOf(assignment))
        logAction("recipient_create", "recipient", recipient.id, recipient.fio)
        return recipient
    }

    /**
     * Returns a six-digit number not yet used by any recipient. Up to 200 random tries, then a
     * sequential scan from a time-based start.
     */
    private suspend fun generateExternalId(): String {
        val rnd = SecureRandom()
        repeat(200) {
            // nextInt(900000) gives 0..899999, so the candidate is always 100000..999999.
            val candidate = (100000 + rnd.nextInt(900000)).toString()
            if (recipientDao.countByExternalId(candidate) == 0) return candidate
        }
        // запасной вариант: перебор от текущего времени до свободного номера
        var c = (System.currentTimeMillis() % 900000 + 100000).toString()
        // The modulo plus 100000 keeps every candidate within six digits, e.g. 999999 becomes
        // 200000.
        while (recipientDao.countByExternalId(c) > 0) c = ((c.toLong() + 1) % 900000 + 100000).toString()
        return c
    }

    /**
     * Проверка дубликата записи перед добавлением на дату:
     * есть ли неудалённая запись с той же услугой и тем же количеством.
     */
    suspend fun entryExists(
        recipientId: String,
        date: LocalDate,
        serviceId: String,
        quantity: Int,
    ): Boolean {
        // Dates are compared as LocalDate.toString() text (yyyy-MM-dd), and soft-deleted entries
        // are not counted.
        val entries = entryDao.getForRecipient(recipientId)
        return entries.any { e ->
            e.deletedAt == null &&
            e.serviceDate == date.toString() &&
            e.serviceId == serviceId &&
            e.quantity == quantity
        }
    }

}
