package ru.calvelio.social.data.repo

import ru.calvelio.social.data.db.SocialMonitorDatabase
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.AuditDao
import ru.calvelio.social.data.db.dao.RecipientDao
import ru.calvelio.social.data.db.entity.AuditLogEntity

class SocialRepository(
    private val db: SocialMonitorDatabase,
    private val profileWorkerId: () -> String,
) {
    private val recipientDao        = db.recipientDao()
    private val assignmentDao       = db.assignmentDao()
    private val auditDao            = db.auditDao()

    // ---- Удаление demo ----

    /** Удалить всех получателей, у которых notes начинается с [ДЕМО]. */
    suspend fun deleteDemoRecipients(): Int {
        val all = recipientDao.getActive()
        var deleted = 0
        // Only active recipients are checked, and the prefix match is case-sensitive.
        all.filter { it.notes.startsWith("[ДЕМО]") }.forEach { r ->
            deleteRecipient(r.id); deleted++
        }
        return deleted
    }

    // Мягкое удаление: запись помечается неактивной, назначения удаляются.
    suspend fun deleteRecipient(recipientId: String) {
        // An unknown id returns quietly, with no update, no assignment removal and no audit entry.
        val r = recipientDao.getById(recipientId) ?: return
        recipientDao.update(r.copy(isActive = false, deletedAt = System.currentTimeMillis()))
        assignmentDao.deleteForRecipient(recipientId)
        // The audit payload holds the recipient's fio.
        logAction("recipient_delete", "recipient", recipientId, r.fio)
    }

    /**
     * The worker id is read on every call, so each audit entry records whichever profile is
     * current at that moment.
     */
    private suspend fun logAction(action: String, entityType: String, entityId: String, payload: String) {
        auditDao.insert(AuditLogEntity(
            workerId = profileWorkerId(),
            action = action, entityType = entityType, entityId = entityId, payload = payload,
            createdAt = System.currentTimeMillis(),
        ))
    }
}
