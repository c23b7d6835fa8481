/*
 * Wraps the database DAOs in one repository that the rest of the app calls for recipients,
 * workers, assignments, visits, service entries, settings and the audit log. Writing a service
 * entry copies the catalog prices and norm valid on its date into the entry and attaches it to a
 * visit per recipient, worker and date, which is found or created on the spot. Pricing, previews,
 * acts and worker reports all rebuild calculation inputs from stored entries plus the current
 * catalog, run PricingEngine over every entry of a recipient, and only then filter the resulting
 * lines by period or worker. Entries, visits and recipients are soft-deleted by setting deletedAt.
 * Most writes end with an audit row whose actor is whatever profileWorkerId returns at that
 * moment.
 */
package ru.calvelio.social.data.repo

import java.security.SecureRandom
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.AuditDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.dao.ServiceDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.SettingsDao
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.data.db.dao.WorkerDao
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.AssignmentEntity
import ru.calvelio.social.data.db.entity.AuditLogEntity
import ru.calvelio.social.data.db.entity.NormEntity
import ru.calvelio.social.data.db.entity.PriceEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import ru.calvelio.social.data.db.entity.VisitEntity
import ru.calvelio.social.data.db.entity.WorkerEntity
import ru.calvelio.social.domain.calc.CatalogDates
import ru.calvelio.social.domain.calc.PricingEngine
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.calc.ReportRecipientRules
import ru.calvelio.social.domain.model.ActBlock
import ru.calvelio.social.domain.model.ActData
import ru.calvelio.social.domain.model.BlockTotal
import ru.calvelio.social.domain.model.CalculatedLine
import ru.calvelio.social.domain.model.CatalogSnapshot
import ru.calvelio.social.domain.model.EntryCalcInput
import ru.calvelio.social.domain.model.NormPeriod
import ru.calvelio.social.domain.model.PreviewResult
import ru.calvelio.social.domain.model.PriceBlock
import ru.calvelio.social.domain.model.PricingResult
import ru.calvelio.social.domain.model.RecipientMonthSummary
import ru.calvelio.social.domain.model.RecipientType
import ru.calvelio.social.domain.model.ReportPeriod
import ru.calvelio.social.domain.model.ServiceBlock
import ru.calvelio.social.domain.model.ServiceUnit
import ru.calvelio.social.domain.model.WorkerReportData
import ru.calvelio.social.domain.model.WorkerReportRow
import ru.calvelio.social.util.AppDate

/**
 * Фасад над DAO.
 */
class SocialRepository(
    private val database: AppDatabase,
    private val profileWorkerId: () -> String? = { null }
) {
    // Each DAO is fetched once when the repository is built and reused for every call; the
    // profileWorkerId lambda, by contrast, is called again on each use, so a profile switch is
    // seen without rebuilding the repository.
    private val workerDao = database.workerDao()
    private val recipientDao = database.recipientDao()
    private val assignmentDao = database.assignmentDao()
    private val settingsDao = database.settingsDao()
    private val serviceDao = database.serviceDao()
    private val visitDao = database.visitDao()
    private val entryDao = database.serviceEntryDao()
    // Used only by workerOrg to copy a worker's department and district onto new assignments.
    private val departmentDao = database.departmentDao()
    private val auditDao = database.auditDao()

    // ── Запросы ──
    fun observeRecipients(workerId: String): Flow<List<RecipientEntity>> =
        recipientDao.observeForWorker(workerId)

    // A recipient with several substitute assignments for this worker still appears once, because
    // the list is turned into a set.
    fun observeSubstituteRecipients(workerId: String): Flow<Set<String>> =
        assignmentDao.observeSubstituteRecipientIds(workerId).map { it.toSet() }

    // No assignment for the pair gives (false, null). Any type other than "SUBSTITUTE" gives false
    // but still passes its reason.
    fun observeSubstituteState(recipientId: String, workerId: String): Flow<Pair<Boolean, String?>> =
        assignmentDao.observeForWorkerRecipient(recipientId, workerId).map { assignment ->
            (assignment?.type == "SUBSTITUTE") to assignment?.reason
        }

    fun observeAllRecipients(): Flow<List<RecipientEntity>> = recipientDao.observeAllActive()
    fun observeServices(): Flow<List<ServiceEntity>> = serviceDao.observeServices()
    fun observeVisits(recipientId: String): Flow<List<VisitEntity>> = visitDao.observeForRecipient(recipientId)
    fun observeEntries(recipientId: String): Flow<List<ServiceEntryEntity>> = entryDao.observeForRecipient(recipientId)
    fun observeSettings(): Flow<AppSettingsEntity?> = settingsDao.observe()

    // ── Suspend-запросы ──
    suspend fun getSettings(): AppSettingsEntity? = settingsDao.get()
    suspend fun getActiveRecipients(): List<RecipientEntity> = recipientDao.getActive()
    suspend fun countRecipientsForWorker(workerId: String): Int =
        assignmentDao.countRecipientsForWorker(workerId)
    suspend fun countVisitsForWorker(workerId: String): Int = visitDao.countForWorker(workerId)
    suspend fun countEntriesForWorker(workerId: String): Int = entryDao.countForWorker(workerId)

    // Returns (departmentId, districtId) of the worker's department; both halves are null when the
    // worker, its departmentId or the department row is missing, and new assignments are then
    // stored without them.
    private suspend fun workerOrg(workerId: String): Pair<String?, String?> {
        val worker = workerDao.getById(workerId)
        val department = worker?.departmentId?.let { departmentDao.getById(it) }
        return department?.id to department?.districtId
    }
    suspend fun getWorker(id: String) = workerDao.getById(id)
    suspend fun getRecipient(id: String) = recipientDao.getById(id)

    // Null when no profile id is set or when no worker row has that id.
    suspend fun getProfile(): WorkerEntity? {
        val workerId = profileWorkerId() ?: return null
        return workerDao.getById(workerId)
    }

    suspend fun saveProfile(fio: String): WorkerEntity {
        // Whitespace runs collapse to one space, so "  A   B " becomes "A B", which has two words
        // and passes both checks; a single word fails the second check.
        val clean = fio.trim().replace(Regex("\\s+"), " ")
        require(clean.isNotBlank()) { "Укажите ФИО социработника" }
        require(clean.split(' ').size >= 2) { "Укажите полное ФИО: фамилия и имя" }
        // The worker to update is the one named by profileWorkerId; if that is unset or missing,
        // the first active worker is reused, and only when neither exists is a new worker with a
        // random id inserted.
        val currentId = profileWorkerId()
        val current = currentId?.let { workerDao.getById(it) }
            ?: workerDao.getAllList().firstOrNull { it.active }
        val entity = current?.copy(fio = clean, active = true)
            ?: WorkerEntity(id = UUID.randomUUID().toString(), fio = clean, active = true)
        if (current == null) workerDao.insert(entity) else workerDao.update(entity)
        // Every other active worker is deactivated, so after this call the saved profile is the
        // only active worker.
        workerDao.getAllList()
            .filter { it.id != entity.id && it.active }
            .forEach { workerDao.update(it.copy(active = false)) }
        // Привязываем к новому профилю всех получателей из прежних назначений, не удаляя их.
        val assignments = assignmentDao.getAll()
        // Recipients already assigned to this worker are left alone; each other recipient found in
        // any assignment, whichever worker it belongs to, gets one PRIMARY assignment to this
        // worker with the id recipientId_workerId and reason profile_migration.
        val existing = assignments.filter { it.workerId == entity.id }.map { it.recipientId }.toSet()
        val missing = assignments.map { it.recipientId }.distinct()
            .filter { it !in existing }
            .map { recipientId ->
                AssignmentEntity(
                    id = "${recipientId}_${entity.id}",
                    recipientId = recipientId,
                    workerId = entity.id,
                    startDate = AppDate.today().toString(),
                    endDate = null,
                    type = "PRIMARY",
                    reason = "profile_migration"
                )
            }
        // insertAll is skipped when there is nothing to add.
        if (missing.isNotEmpty()) assignmentDao.insertAll(missing)
        logAction("profile_save", "worker", entity.id, clean)
        return entity
    }

    // Reads the whole catalog afresh on every call: services by id, and price and norm rows
    // grouped per serviceId; a service with no rows simply has no key in those maps.
    suspend fun getCatalog(): CatalogSnapshot {
        val services = serviceDao.getAllServices().associateBy { it.id }
        val prices = serviceDao.getAllPrices().groupBy { it.serviceId }
        val norms = serviceDao.getAllNorms().groupBy { it.serviceId }
        return CatalogSnapshot(services, prices, norms)
    }

    // ---------- добавление услуги ----------

    suspend fun addServiceEntry(
        recipientId: String,
        workerId: String,
        date: LocalDate,
        serviceId: String,
        quantity: Int,
    ): ServiceEntryEntity {
        require(quantity > 0) { "Количество должно быть больше нуля" }
        val catalog = getCatalog()
        // An unknown serviceId fails with IllegalStateException before anything is written.
        val service = checkNotNull(catalog.service(serviceId)) { "Услуга не найдена: $serviceId" }
        val dateStr = date.toString()
        val prices = catalog.pricesByService[serviceId].orEmpty()
        // A missing or unrecognised block or unit name falls back to SOCIAL and COUNT rather than
        // failing.
        val block = service.block?.let { runCatching { ServiceBlock.valueOf(it) }.getOrNull() } ?: ServiceBlock.SOCIAL
        val unit = service.unit?.let { runCatching { ServiceUnit.valueOf(it) }.getOrNull() } ?: ServiceUnit.COUNT

        // Цены фиксируются на момент оформления (снапшот)
        val priceSocial = priceFor(prices, PriceBlock.SOCIAL, date)
        val priceAboveNorm = priceFor(prices, PriceBlock.ABOVE_NORM, date)
        // An ABOVE_NORM price of zero or less is replaced by the social price; for example
        // ABOVE_NORM 0 and SOCIAL 15000 store abovePriceCents 15000.
        val effectiveAbovePrice = if (priceAboveNorm > 0) priceAboveNorm else priceSocial
        val priceAdditional = priceFor(prices, PriceBlock.ADDITIONAL, date)

        val norms = catalog.normsByService[serviceId].orEmpty()
        // With no norm valid on the date, the period defaults to MONTH and the quantity to 0.
        val norm = normFor(norms, date)
        val normPeriod = norm?.periodType?.let { runCatching { NormPeriod.valueOf(it) }.getOrNull() }
            ?: NormPeriod.MONTH
        val normQty = norm?.qty ?: 0

        val now = System.currentTimeMillis()
        // Reuses the visit for this recipient, worker and ISO date, as ensureVisit does, or
        // inserts a new one first, so the entry always has a visitId.
        val visit = visitDao.findVisit(recipientId, workerId, dateStr) ?: VisitEntity(
            id = UUID.randomUUID().toString(),
            recipientId = recipientId,
            workerId = workerId,
            serviceDate = dateStr,
            createdAt = now,
            updatedAt = now,
        ).also { visitDao.insert(it) }

        // The entry keeps its own copy of prices, unit and norm, so later catalog edits do not
        // change its calculation; norm fields are stored only for SOCIAL-block services.
        // previewEntry derives the same values and must stay in step with this method for previews
        // to match what is saved.
        val entry = ServiceEntryEntity(
            id = UUID.randomUUID().toString(),
            visitId = visit.id,
            recipientId = recipientId,
            workerId = workerId,
            serviceId = serviceId,
            serviceDate = dateStr,
            quantity = quantity,
            unit = unit.name,
            socialPriceCents = priceSocial,
            abovePriceCents = effectiveAbovePrice,
            additionalPriceCents = priceAdditional,
            normPeriod = if (block == ServiceBlock.SOCIAL) normPeriod.name else null,
            normQty = if (block == ServiceBlock.SOCIAL) normQty else null,
            createdAt = now,
            updatedAt = now,
        )
        entryDao.insert(entry)
        // The audit payload is the recipient id, service name and quantity joined by "|".
        logAction("entry_add", "entry", entry.id, "$recipientId|${service.name}|$quantity")
        return entry
    }

    // An unknown id returns silently without writing or logging.
    suspend fun deleteEntry(entryId: String) {
        val entry = entryDao.getById(entryId) ?: return
        val now = System.currentTimeMillis()
        // Soft delete: the row stays, marked with deletedAt
        entryDao.update(entry.copy(updatedAt = now, deletedAt = now))

        val visitId = entry.visitId
        // The visit is marked deleted only when countForVisit reports no entries left for it, so a
        // visit that still has other entries stays.
        if (entryDao.countForVisit(visitId) == 0) {
            val visit = visitDao.getById(visitId)
            if (visit != null) {
                visitDao.update(visit.copy(updatedAt = now, deletedAt = now))
            }
        }

        logAction("entry_delete", "entry", entryId, "${entry.recipientId}|${entry.serviceId}|${entry.quantity}")
    }

    suspend fun ensureVisit(recipientId: String, workerId: String, date: LocalDate): VisitEntity {
        // Visits are keyed by the ISO date string, like 2024-03-05, which must match what is
        // stored in serviceDate.
        val existing = visitDao.findVisit(recipientId, workerId, date.toString())
        // An existing visit is returned unchanged; only a missing one is inserted, with createdAt
        // and updatedAt set to the same instant.
        if (existing != null) return existing
        val now = System.currentTimeMillis()
        val visit = VisitEntity(
            id = UUID.randomUUID().toString(),
            recipientId = recipientId,
            workerId = workerId,
            serviceDate = date.toString(),
            createdAt = now,
            updatedAt = now
        )
        visitDao.insert(visit)
        return visit
    }

    // Does nothing when there is no visit for that date.
    suspend fun removeVisitIfEmpty(recipientId: String, workerId: String, date: LocalDate) {
        val visit = visitDao.findVisit(recipientId, workerId, date.toString()) ?: return
        // A count of zero or below marks the visit deleted; entries themselves are not touched.
        if (entryDao.countForVisit(visit.id) <= 0) {
            val now = System.currentTimeMillis()
            visitDao.update(visit.copy(updatedAt = now, deletedAt = now))
        }
    }

    // Only the first assignment of the recipient that matches the worker is checked; no assignment
    // means false.
    suspend fun isRecipientSubstitute(recipientId: String, workerId: String): Boolean {
        val assignment = assignmentDao.getForRecipient(recipientId)
            .firstOrNull { it.workerId == workerId }
        return assignment?.type == "SUBSTITUTE"
    }

    // Unlike isRecipientSubstitute, this looks for the first assignment of the worker that is also
    // SUBSTITUTE; a blank reason gives null.
    suspend fun getSubstituteReason(recipientId: String, workerId: String): String? {
        val assignment = assignmentDao.getForRecipient(recipientId)
            .firstOrNull { it.workerId == workerId && it.type == "SUBSTITUTE" }
        val reason = assignment?.reason?.trim().orEmpty()
        // "manual" is a placeholder reason, not shown to the user
        return reason.takeIf { it.isNotEmpty() && it != "manual" }
    }

    // ────────── Классификация ──────────

    suspend fun setRecipientSubstitute(
        recipientId: String,
        workerId: String,
        substitute: Boolean,
        reason: String?,
    ) {
        // An unknown recipient makes the call a no-op with no audit line.
        val recipient = recipientDao.getById(recipientId) ?: return
        val newType = if (substitute) "SUBSTITUTE" else "PRIMARY"
        // The reason is kept only when marking as substitute and only if non-blank after trimming;
        // switching back to PRIMARY clears any stored reason.
        val trimmedNote = if (substitute) reason?.trim().takeIf { !it.isNullOrEmpty() } else null

        // Picks the first assignment for this worker, the same one isRecipientSubstitute reads, so
        // both stay consistent.
        val active = assignmentDao.getForRecipient(recipientId).firstOrNull { it.workerId == workerId }
        if (active != null) {
            assignmentDao.update(active.copy(type = newType, reason = trimmedNote))
        } else {
            // Назначения не было — создаём активное.
            val (departmentId, districtId) = workerOrg(workerId)
            // The id recipientId_workerId has the same form that createRecipient and saveProfile
            // use for the pair.
            assignmentDao.insertAll(
                listOf(
                    AssignmentEntity(
                        id = "${recipientId}_$workerId",
                        recipientId = recipientId,
                        workerId = workerId,
                        startDate = AppDate.today().toString(),
                        endDate = null,
                        type = newType,
                        reason = trimmedNote,
                        departmentId = departmentId,
                        districtId = districtId,
                    ),
                ),
            )
        }
        // A null reason is dropped from the payload, so PRIMARY gives two parts and a substitute
        // with a reason gives three.
        logAction(
            action = "recipient_substitute",
            entityType = "recipient",
            entityId = recipientId,
            payload = listOfNotNull(recipient.fio, newType, trimmedNote).joinToString("|"),
        )
    }

    /** Потолок соцсоставляющей получателя с учётом ПМ из настроек. */
    private fun socialCapCents(recipient: RecipientEntity, settings: AppSettingsEntity?): Long {
        // The PM value is resolved by RecipientPaymentRules from the settings value and the
        // recipient's own value, and the cap is then derived from the pension and that PM.
        val pm = RecipientPaymentRules.resolvePmCents(
            settings?.pmCents,
            recipient.pmCents,
        )
        return RecipientPaymentRules.socialCapCents(
            recipient.pensionCents,
            pm,
        )
    }

    // Any positive cap makes the recipient PAID; a cap of zero or below makes them FREE. The
    // result is passed to PricingEngine in every pricing path of this class.
    private fun recipientType(recipient: RecipientEntity, settings: AppSettingsEntity?): RecipientType =
        if (socialCapCents(recipient, settings) > 0L) RecipientType.PAID else RecipientType.FREE

    // ────────── Настройки ──────────

    suspend fun updateSettings(item: AppSettingsEntity) {
        // The settings row is written with insert; the audit entry uses the fixed id 1 and the
        // department name as payload.
        settingsDao.insert(item)
        logAction("settings_update", "settings", "1", item.department)
    }

    // ────────── Доменные функции ──────────

    private fun buildInputs(entries: List<ServiceEntryEntity>, catalog: CatalogSnapshot): List<EntryCalcInput> {
        // Entries whose service is no longer in the catalog are skipped and drop out of every
        // calculation.
        val result = mutableListOf<EntryCalcInput>()
        for (e in entries) {
            val service = catalog.service(e.serviceId) ?: continue
            // Block, name, sort order and category come from the current catalog, while unit,
            // prices and norm come from the entry's own snapshot.
            val block = enumOrDefault(service.block, ServiceBlock.SOCIAL)
            val unit = enumOrDefault(e.unit, ServiceUnit.COUNT)
            // LocalDate.parse throws on a serviceDate that is not an ISO date, which aborts the
            // whole calculation for the recipient.
            val effective = LocalDate.parse(e.serviceDate)
            // An unrecognised stored norm period becomes null rather than a default, unlike
            // addServiceEntry, which falls back to MONTH.
            val normPeriod = e.normPeriod?.let { runCatching { NormPeriod.valueOf(it) }.getOrNull() }
            result += EntryCalcInput(
                entryId = e.id,
                workerId = e.workerId,
                serviceId = e.serviceId,
                serviceName = service.name,
                serviceSortOrder = service.sortOrder,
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
                createdAt = e.createdAt,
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

    /**
     * Превью записи услуги ДО сохранения.
     * Проверяет «что будет», не сохранив ничего в базу.
     */
    suspend fun previewEntry(
        recipientId: String,
        workerId: String,
        date: LocalDate,
        serviceId: String,
        quantity: Int
    ): PreviewResult {
        require(quantity > 0) { "Количество должно быть больше нуля" }

        // Lookup failures throw IllegalStateException, and nothing in this method writes to the
        // database.
        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")
        val catalog = getCatalog()
        val settings = settingsDao.get()

        // Stored entries are loaded so that the candidate is calculated together with the
        // recipient's other entries, as it would be after saving.
        val existingEntries = entryDao.getForRecipient(recipientId)

        val service = catalog.service(serviceId)
            ?: throw IllegalStateException("Услуга не найдена")

        val prices = catalog.pricesByService[serviceId] ?: emptyList()

        val serviceBlock = service.block?.let { b -> runCatching { ServiceBlock.valueOf(b) }.getOrNull() }
            ?: ServiceBlock.SOCIAL

        val serviceUnit = service.unit?.let { u -> runCatching { ServiceUnit.valueOf(u) }.getOrNull() }
            ?: ServiceUnit.COUNT

        val socialPrice = priceFor(prices, PriceBlock.SOCIAL, date)
        val rawAbovePrice = priceFor(prices, PriceBlock.ABOVE_NORM, date)
        // Если цена сверхнорматива не задана (не больше 0) — берём социальную цену
        val abovePrice = if (rawAbovePrice > 0L) rawAbovePrice else socialPrice
        val additionalPrice = priceFor(prices, PriceBlock.ADDITIONAL, date)

        val norm = normFor(catalog.normsByService[serviceId] ?: emptyList(), date)
        val normPeriodType = norm?.periodType?.let { np -> runCatching { NormPeriod.valueOf(np) }.getOrNull() }
            ?: NormPeriod.MONTH
        val normQty = norm?.qty ?: 0

        // A fresh random id marks the candidate so its calculated line can be found among all the
        // others after the calculation.
        val previewEntryId = UUID.randomUUID().toString()
        val previewInput = EntryCalcInput(
            entryId = previewEntryId,
            workerId = workerId,
            serviceId = serviceId,
            serviceName = service.name,
            serviceSortOrder = service.sortOrder,
            serviceBlock = serviceBlock,
            serviceUnit = serviceUnit,
            serviceCategory = service.category,
            serviceDate = date,
            quantity = quantity,
            socialPriceCents = socialPrice,
            abovePriceCents = abovePrice,
            additionalPriceCents = additionalPrice,
            normPeriod = if (serviceBlock == ServiceBlock.SOCIAL) normPeriodType else null,
            normQty = if (serviceBlock == ServiceBlock.SOCIAL) normQty else null,
            createdAt = System.currentTimeMillis()
        )

        val allInputs = (buildInputs(existingEntries, catalog) + previewInput)
        val result = PricingEngine.calculate(allInputs, recipientType(recipient, settings))

        // Throws if the engine returns no entry with the candidate's id.
        val previewCalc = result.entries.firstOrNull { entry -> entry.input.entryId == previewEntryId }
            ?: throw IllegalStateException("Не удалось рассчитать услугу")

        // hasAboveNorm is true as soon as aboveQty is at least 1.
        return PreviewResult(
            calculation = previewCalc,
            hasAboveNorm = previewCalc.aboveQty > 0
        )
    }

    // Prices every entry the DAO returns for the recipient, regardless of date, so the result
    // spans the recipient's whole history.
    suspend fun getPricingForRecipient(recipientId: String): PricingResult {
        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")
        val catalog = getCatalog()
        val entries = buildInputs(entryDao.getForRecipient(recipientId), catalog)
        val settings = settingsDao.get()
        return PricingEngine.calculate(
            inputs = entries,
            recipientType = recipientType(recipient, settings)
        )
    }

    suspend fun getMonthSummary(recipientId: String, month: YearMonth): RecipientMonthSummary {
        val recipient = recipientDao.getById(recipientId)
            ?: throw IllegalStateException("Получатель не найден")

        // The pricing is not narrowed to the month; only the visit count is, by passing a pattern
        // such as 2024-03-% for March 2024.
        val pricing = getPricingForRecipient(recipientId)
        val visitCount = visitDao.getForRecipientMonth(recipientId, month.toString() + "-%").size

        return RecipientMonthSummary(
            recipient = recipient,
            pricing = pricing,
            visitsCount = visitCount
        )
    }

    // Assembles acts for a recipient and for a worker over a report period.
    suspend fun getActData(recipientId: String, period: ReportPeriod): ActData {
        val recipient = recipientDao.getById(recipientId)
            ?: error("Получатель не найден")
        // A recipient rejected by ReportRecipientRules.includeInReport ends in
        // IllegalStateException from error, which getActsForWorkerPeriod turns into a skipped act.
        if (!ReportRecipientRules.includeInReport(recipient.active, recipient.deletedAt)) {
            error("Получатель удалён из списка — акт не формируется")
        }
        
        val pricing = getPricingForRecipient(recipientId)
        // Pricing runs over the whole history, and only afterwards are lines outside the period
        // dropped, so lines are calculated with all entries present.
        val monthLines = pricing.lines.filter { period.contains(it.serviceDate) }
        
        // Every ActBlock gets a key, with an empty list when it has no lines; lines sort by
        // serviceSortOrder, then serviceName.
        val linesByBlock = ActBlock.values().associateWith { block ->
            monthLines.filter { it.block == block }.sortedWith(compareBy({ it.serviceSortOrder }, { it.serviceName }))
        }

        val settings = settingsDao.get()
        val cap = socialCapCents(recipient, settings)
        
        val socialTotal = linesByBlock[ActBlock.SOCIAL].orEmpty().sumOf { it.amountCents }
        // Only the social block is limited by the cap; above-norm and additional lines are payable
        // in full.
        val socialPayable = RecipientPaymentRules.socialPayableCents(socialTotal, cap)
        
        val aboveNormTotal = linesByBlock[ActBlock.ABOVE_NORM].orEmpty().sumOf { it.amountCents }
        val addTotal = linesByBlock[ActBlock.ADDITIONAL].orEmpty().sumOf { it.amountCents }
        // For example, above-norm 2000 and additional 3000 give additionalTotal 5000, which is
        // added to the capped social sum for payableCents.
        val additionalTotal = aboveNormTotal + addTotal

        // Per block, qty and accrued are plain sums; payableCents equals accrued except for
        // SOCIAL, which takes the capped value.
        val totals = ActBlock.values().associateWith { block ->
            val items = linesByBlock[block].orEmpty()
            BlockTotal(
                qty = items.sumOf { it.qty },
                accruedCents = items.sumOf { it.amountCents },
                payableCents = if (block == ActBlock.SOCIAL) socialPayable else items.sumOf { it.amountCents }
            )
        }

        // Names follow the order in which workers first appear in the period's lines; a worker
        // with no row is left out.
        val workerFios = monthLines.map { it.workerId }.distinct()
            .mapNotNull { workerDao.getById(it)?.fio }

        // visitsCount counts distinct service dates, not calendar months.
        return ActData(
            recipient = recipient,
            month = period.month,
            linesByBlock = linesByBlock,
            totalsByBlock = totals,
            accruedCents = monthLines.sumOf { it.amountCents },
            payableCents = socialPayable + additionalTotal,
            visitsCount = monthLines.map { it.serviceDate }.distinct().size,
            workerNames = workerFios,
            period = period
        )
    }

    suspend fun getActData(recipientId: String, month: YearMonth): ActData =
        getActData(recipientId, ReportPeriod.month(month))

    // Recipients whose act cannot be built are skipped; acts without any lines are dropped.
    suspend fun getActsForWorkerPeriod(workerId: String, period: ReportPeriod): List<ActData> {
        // Recipients are found through this worker's entries in the period, but each act covers
        // the lines of all workers for that recipient within the period.
        val entries = entryDao.getForWorkerPeriod(workerId, period.start.toString(), period.end.toString())
        return entries.map { it.recipientId }.distinct().mapNotNull { 
            try { getActData(it, period) } catch (e: Throwable) { null }
        }.filter { data -> ActBlock.values().any { block -> data.linesByBlock[block].orEmpty().isNotEmpty() } }.sortedWith(ActDataRecipientFioComparator())
    }

    suspend fun getActsForWorkerMonth(workerId: String, month: YearMonth): List<ActData> =
        getActsForWorkerPeriod(workerId, ReportPeriod.month(month))

    // ---------------- Отчёт соцработника ----------------

    /**
     * Отчёт по сотруднику за период — только подопечные, у которых есть
     * услуги этого исполнителя с датой внутри периода.
     */
    suspend fun getWorkerReport(workerId: String, period: ReportPeriod): WorkerReportData {
        // An unknown worker fails with IllegalStateException.
        val worker = checkNotNull(workerDao.getById(workerId)) { "Соцработник не найден" }
        val entries = entryDao.getForWorkerPeriod(workerId, period.start.toString(), period.end.toString())
        val recipientIds = entries.map { it.recipientId }.distinct()
        val catalog = getCatalog()
        val settings = settingsDao.get()
        val rows = mutableListOf<WorkerReportRow>()
        val substituteRows = mutableListOf<WorkerReportRow>()
        for (recipientId in recipientIds) {
            // Recipients missing from the table are skipped silently.
            val recipient = recipientDao.getById(recipientId) ?: continue
            // Включаем подопечного только если он активен и не удалён.
            if (!ReportRecipientRules.includeInReport(recipient.active, recipient.deletedAt)) continue
            // Считаем по всем записям подопечного, а в отчёт берём только строки
            // нужного сотрудника в периоде.
            val all = buildInputs(entryDao.getForRecipient(recipientId), catalog)
            // The result for one recipient holds lines of every worker and date; only this
            // worker's lines within the period are kept next.
            val calc = PricingEngine.calculate(all, recipientType(recipient, settings))
            val recipientLines = calc.lines.filter { it.workerId == workerId && period.contains(it.serviceDate) }
            // A recipient whose lines all fall outside the period after calculation gets no row.
            if (recipientLines.isEmpty()) continue
            // Visits are distinct service dates among the kept lines, not visit rows; two services
            // on the same day count as 1.
            val visits = recipientLines.map { it.serviceDate }.distinct().size
            val assignment = assignmentDao.getForRecipient(recipientId)
                .firstOrNull { it.workerId == workerId }
            // With no assignment to this worker, the row counts as PRIMARY.
            val assignmentType = assignment?.type ?: "PRIMARY"
            // Same filtering as getSubstituteReason, so a blank or "manual" reason is hidden.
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
        // Each group is sorted by the recipient's fio; the sort is stable, so equal names keep
        // the order of first appearance in the entries.
        return WorkerReportData(
            worker,
            period.month,
            rows.sortedWith(WorkerReportRowByFio()),
            substituteRows.sortedWith(WorkerReportRowByFio()),
            period,
        )
    }

    /** Месячный вариант. */
    suspend fun getWorkerReport(workerId: String, month: YearMonth): WorkerReportData =
        getWorkerReport(workerId, ReportPeriod.month(month))

    // Splits one recipient's lines by block; quantities are summed from each line's times, amounts
    // from amountCents.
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
        // Above-norm and additional amounts are payable in full and together form
        // additionalPayableCents.
        val payment = (above + additional).sumOf { it.amountCents }
        // socialAmountCents and accruedCents keep uncapped sums. socialPayableCents and
        // payableCents use the capped social amount.
        return WorkerReportRow(
            recipient = recipient,
            visits = visits,
            socialQty = social.sumOf { it.times },
            aboveQty = above.sumOf { it.times },
            additionalQty = additional.sumOf { it.times },
            socialAmountCents = social.sumOf { it.amountCents },
            aboveAmountCents = above.sumOf { it.amountCents },
            additionalAmountCents = additional.sumOf { it.amountCents },
            socialPayableCents = socialPayable,
            additionalPayableCents = payment,
            accruedCents = lines.sumOf { it.amountCents },
            payableCents = socialPayable + payment,
            socialByService = quantitiesByService(social),
            aboveByService = quantitiesByService(above),
            additionalByService = quantitiesByService(additional),
            substituteReason = substituteReason,
        )
    }

    /** Количество единиц услуг в разрезе serviceId, порядок — как в расчёте. */
    private fun quantitiesByService(lines: List<CalculatedLine>): Map<String, Int> =
        lines.groupBy { it.serviceId }.mapValues { (_, sl) -> sl.sumOf { it.times } }

    // The stored serviceType is recomputed from pension and PM on each update, overriding whatever
    // value the caller passed in.
    suspend fun updateRecipient(recipient: RecipientEntity) {
        val settings = settingsDao.get()
        // Пересчитываем тип получателя
        val type = recipientType(recipient, settings)
        recipientDao.update(recipient.copy(serviceType = type.name))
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
        // The worker must exist before anything is written.
        if (workerDao.getById(workerId) == null) {
            throw IllegalArgumentException("Профиль соцработника не найден")
        }
        val settings = settingsDao.get()
        // Only the settings PM is passed to the rules here; updateRecipient later recomputes the
        // type with the recipient's own PM as well.
        val effectivePm = RecipientPaymentRules.resolvePmCents(settings?.pmCents, null)
        val type = RecipientPaymentRules.recipientType(pensionCents, effectivePm)
        val recipientId = UUID.randomUUID().toString()
        val externalId = generateExternalId()
        // The new recipient is created active with no deletion time; pmCents falls back to 0, and
        // territory and department to empty strings, when settings are missing.
        val recipient = RecipientEntity(
            id = recipientId,
            externalId = externalId,
            fio = fio,
            address = address,
            apartment = apartment,
            phone = phone,
            pensionCents = pensionCents,
            pmCents = settings?.pmCents ?: 0L,
            serviceType = type.name,
            territory = settings?.territory ?: "",
            department = settings?.department ?: "",
            notes = notes,
            true,
            null,
        )
        // The recipient is inserted before its assignment, in two separate calls.
        recipientDao.insertAll(listOf(recipient))
        val (departmentId, districtId) = workerOrg(workerId)
        // Детерминированный id назначения: получатель + соцработник
        val assignment = AssignmentEntity(
            id = "${recipient.id}_$workerId",
            recipientId = recipient.id,
            workerId = workerId,
            startDate = AppDate.today().toString(),
            endDate = null,
            type = "PRIMARY",
            reason = "manual",
            departmentId = departmentId,
            districtId = districtId,
        )
        assignmentDao.insertAll(listOf(assignment))
        logAction("recipient_create", "recipient", recipient.id, recipient.fio)
        return recipient
    }

    // Tries up to 200 random six-digit numbers from 100000 to 999999 and returns the first one no
    // recipient uses yet.
    private suspend fun generateExternalId(): String {
        val rnd = SecureRandom()
        repeat(200) {
            val candidate = (100000 + rnd.nextInt(900000)).toString()
            if (recipientDao.countByExternalId(candidate) == 0) return candidate
        }
        // запасной вариант: перебор от текущего времени до свободного номера
        var c = (System.currentTimeMillis() % 900000 + 100000).toString()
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
        // Matching is on the ISO date string, service and quantity among entries that are not
        // soft-deleted; the same service with another quantity does not count.
        val entries = entryDao.getForRecipient(recipientId)
        return entries.any { e ->
            e.deletedAt == null &&
            e.serviceDate == date.toString() &&
            e.serviceId == serviceId &&
            e.quantity == quantity
        }
    }

    // ---- Удаление demo ----

    /** Удалить всех получателей, у которых notes начинается с [ДЕМО]. */
    suspend fun deleteDemoRecipients(): Int {
        // Only active recipients are scanned, so demo records deleted earlier are not counted
        // again.
        val all = recipientDao.getActive()
        var deleted = 0
        // The counter grows once for each recipient passed to deleteRecipient.
        all.filter { it.notes.startsWith("[ДЕМО]") }.forEach { r ->
            deleteRecipient(r.id); deleted++
        }
        return deleted
    }

    // Мягкое удаление: запись помечается неактивной, назначения удаляются.
    suspend fun deleteRecipient(recipientId: String) {
        // An unknown id returns silently; otherwise the row stays in the table with active false
        // and deletedAt set.
        val r = recipientDao.getById(recipientId) ?: return
        recipientDao.update(r.copy(active = false, deletedAt = System.currentTimeMillis()))
        assignmentDao.deleteForRecipient(recipientId)
        logAction("recipient_delete", "recipient", recipientId, r.fio)
    }

    // actorId is read from profileWorkerId at write time and may be null; createdAt is the current
    // time in milliseconds.
    private suspend fun logAction(action: String, entityType: String, entityId: String, payload: String) {
        auditDao.insert(AuditLogEntity(
            actorId = profileWorkerId(),
            action = action, entityType = entityType, entityId = entityId, payload = payload,
            createdAt = System.currentTimeMillis(),
        ))
    }
}
