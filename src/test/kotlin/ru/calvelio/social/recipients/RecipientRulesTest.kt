/*
 * Checks the recipient payment rules and the repository's recipient storage under Robolectric,
 * with a fresh database for each test. Pure calls to RecipientPaymentRules fix the income limit,
 * the social cap and how the PM is resolved. The other tests go through the container's
 * repository: create, update, soft delete and the substitute mark. Each of those tests first calls
 * worker(), which waits until seeding has finished and then saves a profile whose id owns the new
 * recipients.
 */
package ru.calvelio.social.recipients

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.appContainer
import ru.calvelio.social.domain.calc.RecipientPaymentRules
import ru.calvelio.social.domain.model.RecipientType

@RunWith(RobolectricTestRunner::class)
class RecipientRulesTest {
    @get:Rule val fresh = FreshDbRule()

    /**
     * With a getter, each use calls appContainer() again rather than keeping the instance from
     * construction time.
     */
    private val container get() = appContainer()
    private val repo get() = container.repository

    /** Seeded app with a worker profile; returns the worker id. */
    private fun worker(): String = runBlocking {
        // first { it } suspends until isSeeded emits true, so the seeded settings row exists
        // before the profile and recipients are written.
        container.isSeeded.first { it }
        repo.saveProfile("Петрова Ольга Ивановна").id
    }

    @Test
    fun paidOrFreeFollowsPensionAndPm() {
        // The limit is 1.5 × PM: 1_482_100 × 1.5 = 2_223_150.
        val pm = 1_482_100L // limit = 2_223_150
        assertEquals(2_223_150L, RecipientPaymentRules.incomeLimitCents(pm))
        // At the limit: free; above it: half the excess, rounded.
        assertEquals(0L, RecipientPaymentRules.socialCapCents(2_223_150L, pm))
        assertEquals(RecipientType.FREE, RecipientPaymentRules.recipientType(2_223_150L, pm))
        // The excess is 2_223_153 − 2_223_150 = 3; half of it is 1.5, which is asserted as 2.
        assertEquals(2L, RecipientPaymentRules.socialCapCents(2_223_153L, pm))
        assertEquals(RecipientType.PAID, RecipientPaymentRules.recipientType(2_223_153L, pm))
        // The excess is 3_000_000 − 2_223_150 = 776_850, and half of that is 388_425.
        assertEquals(388_425L, RecipientPaymentRules.socialCapCents(3_000_000L, pm))
        // Settings PM first, then the recipient's, then the default; non-positive ones skipped.
        assertEquals(1_000_000L, RecipientPaymentRules.resolvePmCents(1_000_000L, 2_000_000L))
        assertEquals(2_000_000L, RecipientPaymentRules.resolvePmCents(0L, 2_000_000L))
        assertEquals(1_482_100L, RecipientPaymentRules.resolvePmCents(null, -1L))
        // In both asserted cases the payable amount is the smaller of the two arguments.
        assertEquals(500L, RecipientPaymentRules.socialPayableCents(900L, 500L))
        assertEquals(300L, RecipientPaymentRules.socialPayableCents(300L, 500L))

        // The stored type follows the organisation's PM on create and again on update.
        val wid = worker()
        runBlocking {
            // The !! relies on the settings row that seeding created; it sets the organisation PM
            // that createRecipient will read.
            repo.updateSettings(repo.getSettings()!!.copy(pmCents = pm))
            val paid = repo.createRecipient(wid, "Платов П.", "ул. 1", "", "", 3_000_000L, "")
            val free = repo.createRecipient(wid, "Бесплатов Б.", "ул. 2", "", "", 1_500_000L, "")
            assertEquals("PAID", paid.serviceType)
            // The recipient stores the PM that was in force when it was created.
            assertEquals(1_482_100L, paid.pmCents)
            assertEquals("FREE", free.serviceType)
            val settings = repo.getSettings()!!
            repo.updateSettings(settings.copy(pmCents = 500_000L)) // limit 750_000
            // The row is saved unchanged, yet the type is worked out again: its pension of
            // 1_500_000 now exceeds the new 750_000 limit.
            repo.updateRecipient(repo.getRecipient(free.id)!!)
            assertEquals("PAID", repo.getRecipient(free.id)!!.serviceType)
            // A pension of 700_000 is at or below the 750_000 limit, so the former PAID recipient
            // turns FREE.
            repo.updateRecipient(repo.getRecipient(paid.id)!!.copy(pensionCents = 700_000L))
            assertEquals("FREE", repo.getRecipient(paid.id)!!.serviceType)
        }
    }

    @Test
    fun createGivesSixDigitUniqueNumbersAndNeedsAWorker() = runBlocking {
        val wid = worker()
        // Counts are taken as offsets, because seeding may already have created recipients.
        val before = container.database.recipientDao().count()
        val beforeOwn = repo.countRecipientsForWorker(wid)
        val ids = (1..25).map { repo.createRecipient(wid, "Получатель $it", "ул. $it", "", "", 0L, "").externalId }
        assertTrue(ids.all { it.matches(Regex("\\d{6}")) })
        assertEquals(ids.size, ids.toSet().size)
        assertEquals(beforeOwn + 25, repo.countRecipientsForWorker(wid))
        // An unknown worker is refused before any row is written.
        try {
            // Creating a recipient for an unknown worker must throw IllegalArgumentException
            // carrying exactly this message.
            repo.createRecipient("no-such-worker", "Никто", "ул. 0", "", "", 0L, "")
            fail("created without a worker")
        } catch (e: IllegalArgumentException) {
            assertEquals("Профиль соцработника не найден", e.message)
        }
        // The table total grows only by the 25 successful creates, which shows the refused call
        // stored no row.
        assertEquals(before + 25, container.database.recipientDao().count())
    }

    @Test
    fun softDeleteKeepsTheRowAndDropsAssignments() = runBlocking {
        val wid = worker()
        val r = repo.createRecipient(wid, "Удалёнов У.", "ул. 3", "", "", 0L, "")
        // An assignment row is made before deleting, so the test can see that deleteRecipient
        // removes it.
        repo.setRecipientSubstitute(r.id, wid, true, "Отпуск")
        repo.deleteRecipient(r.id)
        val row = repo.getRecipient(r.id)
        assertNotNull(row)
        assertFalse(row!!.active)
        assertNotNull(row.deletedAt)
        assertTrue(container.database.assignmentDao().getForRecipient(r.id).isEmpty())
        // The deleted recipient must be gone from the worker's list, the substitute set and the
        // active list, while its row is still readable through getRecipient.
        assertTrue(repo.observeRecipients(wid).first().none { it.id == r.id })
        assertTrue(r.id !in repo.observeSubstituteRecipients(wid).first())
        assertTrue(repo.getActiveRecipients().none { it.id == r.id })
    }

    @Test
    fun substituteMarkAndReasonRoundTrip() = runBlocking {
        val wid = worker()
        val r = repo.createRecipient(wid, "Заменов З.", "ул. 4", "", "", 0L, "")
        // A new recipient is the worker's own, its placeholder reason is not shown.
        assertFalse(repo.isRecipientSubstitute(r.id, wid))
        assertNull(repo.getSubstituteReason(r.id, wid))
        // The padded reason is stored trimmed.
        repo.setRecipientSubstitute(r.id, wid, true, "  Отпуск основного  ")
        assertTrue(repo.isRecipientSubstitute(r.id, wid))
        assertEquals("Отпуск основного", repo.getSubstituteReason(r.id, wid))
        assertEquals(true to "Отпуск основного", repo.observeSubstituteState(r.id, wid).first())
        assertTrue(r.id in repo.observeSubstituteRecipients(wid).first())
        // Switching back clears the reason; a blank reason is stored as none.
        repo.setRecipientSubstitute(r.id, wid, false, "Отпуск основного")
        assertFalse(repo.isRecipientSubstitute(r.id, wid))
        assertEquals(false to null, repo.observeSubstituteState(r.id, wid).first())
        repo.setRecipientSubstitute(r.id, wid, true, "   ")
        assertTrue(repo.isRecipientSubstitute(r.id, wid))
        assertNull(repo.getSubstituteReason(r.id, wid))
        // After three calls to setRecipientSubstitute there is still exactly one assignment row,
        // so each call updates the row instead of adding one.
        assertEquals(1, container.database.assignmentDao().getForRecipient(r.id).size)
    }
}
