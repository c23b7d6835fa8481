package ru.calvelio.social.data.repo

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import ru.calvelio.social.data.db.AppDatabase
import ru.calvelio.social.data.db.entity.AppSettingsEntity
import ru.calvelio.social.data.db.entity.AssignmentEntity
import ru.calvelio.social.data.db.entity.RecipientEntity
import ru.calvelio.social.data.db.entity.ServiceEntity
import ru.calvelio.social.data.db.entity.ServiceEntryEntity
import ru.calvelio.social.data.db.entity.VisitEntity
import ru.calvelio.social.data.db.entity.WorkerEntity
import ru.calvelio.social.util.AppDate

class SocialRepository(
    private val database: AppDatabase,
    private val profileWorkerId: () -> String? = { null }
) {
    private val workerDao = database.workerDao()
    private val recipientDao = database.recipientDao()
    private val assignmentDao = database.assignmentDao()
    private val settingsDao = database.settingsDao()
    private val serviceDao = database.serviceDao()
    private val visitDao = database.visitDao()
    private val entryDao = database.serviceEntryDao()
    private val departmentDao = database.departmentDao()
    private val auditDao = database.auditDao()

    // ── Запросы ──
    fun observeRecipients(workerId: String): Flow<List<RecipientEntity>> =
        recipientDao.observeForWorker(workerId)

    // Repeated recipient ids from the DAO are merged by the set.
    fun observeSubstituteRecipients(workerId: String): Flow<Set<String>> =
        assignmentDao.observeSubstituteRecipientIds(workerId).map { it.toSet() }

    // No assignment for the pair gives (false, null). Any role other than "SUBSTITUTE" gives false
    // but still passes its reason.
    fun observeSubstituteState(recipientId: String, workerId: String): Flow<Pair<Boolean, String?>> =
        assignmentDao.observeForWorkerRecipient(recipientId, workerId).map { assignment ->
            (assignment?.role == "SUBSTITUTE") to assignment?.reason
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

    // Gives (departmentId, districtId), both null when the worker or its department is not found.
    private suspend fun workerOrg(workerId: String): Pair<String?, String?> {
        val worker = workerDao.getById(workerId)
        val department = worker?.departmentId?.let { departmentDao.getById(it) }
        return department?.id to department?.districtId
    }
    suspend fun getWorker(id: String) = workerDao.getById(id)
    suspend fun getRecipient(id: String) = recipientDao.getById(id)

    suspend fun getProfile(): WorkerEntity? {
        // Without a profile id there is no lookup and the result is null.
        val workerId = profileWorkerId() ?: return null
        return workerDao.getById(workerId)
    }

    suspend fun saveProfile(fio: String): WorkerEntity {
        val clean = fio.trim().replace(Regex("\\s+"), " ")
        require(clean.isNotBlank()) { "Укажите ФИО социработника" }
        // Needs at least two words after whitespace is collapsed, e.g. "  Ivanov   Ivan " becomes
        // "Ivanov Ivan" and passes.
        require(clean.split(' ').size >= 2) { "Укажите полное ФИО: фамилия и имя" }
        val currentId = profileWorkerId()
        // The stored profile id wins. Without it, the first active worker is reused before a new
        // one is made, so a later save edits that same row.
        val current = currentId?.let { workerDao.getById(it) }
            ?: workerDao.getAllList().firstOrNull { it.active }
        val entity = current?.copy(fio = clean, active = true)
            ?: WorkerEntity(id = UUID.randomUUID().toString(), fio = clean, active = true)
        if (current == null) workerDao.insert(entity) else workerDao.update(entity)
        // Only one worker stays active: every other active worker is turned off after the profile
        // is saved.
        workerDao.getAllList()
            .filter { it.id != entity.id && it.active }
            .forEach { workerDao.update(it.copy(active = false)) }
        // Привязываем к новому профилю всех получателей из прежних назначений, не удаляя их.
        val assignments = assignmentDao.getAll()
        val existing = assignments.filter { it.workerId == entity.id }.map { it.recipientId }.toSet()
        // Every recipient found in any assignment gets a PRIMARY assignment to this profile unless
        // it already has one, and old rows stay. With recipients r1 and r2 on another worker and
        // r1 already on this one, only "r2_<id>" is added.
        val missing = assignments.map { it.recipientId }.distinct()
            .filter { it !in existing }
            .map { recipientId ->
                AssignmentEntity(
                    id = "${recipientId}_${entity.id}",
                    recipientId = recipientId,
                    workerId = entity.id,
                    since = AppDate.today().toString(),
                    until = null,
                    role = "PRIMARY",
                    reason = "profile_migration"
                )
            }
        if (missing.isNotEmpty()) assignmentDao.insertAll(missing)
        logAction("profile_save", "worker", entity.id, clean)
        return entity
    }
}
