/*
 * Covers the report edit window and its credits, first through the pure ReportAccessRules and then
 * through the container's reports service on a fresh database. A run spends a credit when its
 * period has no saved record or the saved window has closed. A run inside the window is free. Each
 * consume raises the period's stored version by one and moves its editUntil date forward.
 */
package ru.calvelio.social.reports

import java.time.LocalDate
import java.time.YearMonth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.calvelio.social.appContainer
import ru.calvelio.social.FreshDbRule
import ru.calvelio.social.domain.calc.ReportAccessRules
import ru.calvelio.social.domain.model.ReportPeriod

@RunWith(RobolectricTestRunner::class)
class ReportAccessTest {
    @get:Rule val fresh = FreshDbRule()

    /**
     * March 2025 is the period under test, and its last day is 31 March.
     */
    private val march = ReportPeriod.month(YearMonth.of(2025, 3))

    /** The pure rules: the window's last day is open, it never closes before today + EDIT_DAYS. */
    @Test
    fun windowRules() {
        val end = LocalDate.of(2025, 3, 31)
        // With today 20 March, end + 10 (10 April) is later than today + 10 (30 March), so 10
        // April wins.
        assertEquals(LocalDate.of(2025, 4, 10), ReportAccessRules.editUntil(end, LocalDate.of(2025, 3, 20)))
        // With today 1 June, today + 10 = 11 June is later than end + 10, so 11 June wins.
        assertEquals(LocalDate.of(2025, 6, 11), ReportAccessRules.editUntil(end, LocalDate.of(2025, 6, 1)))
        // The window includes its last day and closes on the day after.
        assertTrue(ReportAccessRules.inWindow(LocalDate.of(2025, 4, 10), LocalDate.of(2025, 4, 10)))
        assertFalse(ReportAccessRules.inWindow(LocalDate.of(2025, 4, 10), LocalDate.of(2025, 4, 11)))
        assertFalse(ReportAccessRules.inWindow(null, LocalDate.of(2025, 4, 1)))
        // A period with no saved record always uses a credit.
        assertTrue(ReportAccessRules.usesCredit(periodExists = false, inWindow = false))
        assertFalse(ReportAccessRules.usesCredit(periodExists = true, inWindow = true))
        assertTrue(ReportAccessRules.usesCredit(periodExists = true, inWindow = false))
    }

    /** Zero credits refuse; the first run costs a credit (v1), a rerun in the window is free (v2),
     *  after the window it is refused again with zero credits and costs a credit with one (v3). */
    @Test
    fun creditsWindowAndVersions() = runBlocking {
        val reports = appContainer().reports
        val day = LocalDate.of(2025, 4, 2)

        val none = reports.check(march, day)
        assertFalse(none.allowed)
        assertTrue(none.usesCredit)
        // With zero credits, consume throws and leaves both the period and the balance unchanged.
        assertThrows(IllegalStateException::class.java) { runBlocking { reports.consume(march, null, day) } }
        assertNull("a refused consume saves no period", reports.periodOf(march))
        assertEquals(0, reports.credits())

        reports.addCredits(1)
        val first = reports.check(march, day)
        assertTrue(first.allowed)
        assertTrue(first.usesCredit)
        assertEquals(1, first.version)
        assertEquals(1, reports.consume(march, first.version, day))
        assertEquals(0, reports.credits())
        val saved = reports.periodOf(march)!!
        // The first run is on 2 April, so today + 10 = 12 April, which is later than 31 March + 10
        // = 10 April.
        assertEquals("2025-04-12", saved.editUntil)
        assertEquals(1, saved.version)

        // 12 April is the window's last day and still counts as inside it.
        val rerun = reports.check(march, LocalDate.of(2025, 4, 12))
        assertTrue("inside the window without credits", rerun.allowed)
        assertFalse(rerun.usesCredit)
        assertEquals(2, reports.consume(march, rerun.version, LocalDate.of(2025, 4, 12)))
        assertEquals(0, reports.credits())
        // The free rerun on 12 April pushes the window out to 22 April.
        assertEquals("2025-04-22", reports.periodOf(march)!!.editUntil)

        // 23 April is one day past the window, so a credit is needed again.
        val late = LocalDate.of(2025, 4, 23)
        assertFalse("outside the window without credits", reports.check(march, late).allowed)
        assertThrows(IllegalStateException::class.java) { runBlocking { reports.consume(march, null, late) } }
        // The refused consume did not raise the version.
        assertEquals(2, reports.periodOf(march)!!.version)
        reports.addCredits(1)
        val paid = reports.check(march, late)
        assertTrue(paid.allowed && paid.usesCredit)
        assertEquals(3, reports.consume(march, paid.version, late))
        assertEquals(0, reports.credits())
        // Another period of the same month has its own key and its own first version.
        assertNull(reports.periodOf(ReportPeriod(march.start, march.start.plusDays(9))))
    }
}
