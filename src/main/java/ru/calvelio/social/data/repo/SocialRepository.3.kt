package ru.calvelio.social.data.repo

import java.time.LocalDate
import java.util.UUID
import ru.calvelio.social.data.db.dao.AssignmentDao
import ru.calvelio.social.data.db.dao.ServiceEntryDao
import ru.calvelio.social.data.db.dao.VisitDao
import ru.calvelio.social.data.db.entity.VisitEntity

class SocialRepository(
    private val assignmentDao: AssignmentDao,
    private val visitDao: VisitDao,
    private val entryDao: ServiceEntryDao
) {
    suspend fun deleteEntry(entryId: String) {
        // An unknown id is a no-op and logs nothing.
        val entry = entryDao.getById(entryId) ?: return
        val now = System.currentTimeMillis()
        // Soft delete: the row stays, marked with deletedAt
        entryDao.update(entry.copy(updatedAt = now, deletedAt = now))

        val visitId = entry.visitId
        // The count is taken after the entry is marked deleted, so the visit is closed when this
        // was its last entry.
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
        // stored in visitDate.
        val existing = visitDao.findVisit(recipientId, workerId, date.toString())
        if (existing != null) return existing
        val now = System.currentTimeMillis()
        val visit = VisitEntity(
            id = UUID.randomUUID().toString(),
            recipientId = recipientId,
            workerId = workerId,
            visitDate = date.toString(),
            createdAt = now,
            updatedAt = now
        )
        visitDao.insert(visit)
        return visit
    }

    suspend fun removeVisitIfEmpty(recipientId: String, workerId: String, date: LocalDate) {
        val visit = visitDao.findVisit(recipientId, workerId, date.toString()) ?: return
        if (entryDao.countForVisit(visit.id) <= 0) {
            val now = System.currentTimeMillis()
            visitDao.update(visit.copy(updatedAt = now, deletedAt = now))
        }
    }

    suspend fun isRecipientSubstitute(recipientId: String, workerId: String): Boolean {
        val assignment = assignmentDao.getForRecipient(recipientId)
            .firstOrNull { it.workerId == workerId }
        // Only the first assignment for this worker is checked, so this can be false while
        // getSubstituteReason still finds a SUBSTITUTE row.
        return assignment?.type == "SUBSTITUTE"
    }

    suspend fun getSubstituteReason(recipientId: String, workerId: String): String? {
        val assignment = assignmentDao.getForRecipient(recipientId)
            .firstOrNull { it.workerId == workerId && it.type == "SUBSTITUTE" }
        // A null or blank reason becomes empty and yields null.
        val reason = assignment?.reason?.trim().orEmpty()
        // "manual" is a placeholder reason, not shown to the user
        return reason.takeIf { it.isNotEmpty() && it != "manual" }
    }

}
